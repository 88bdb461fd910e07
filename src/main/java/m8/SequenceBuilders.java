package m8;

import java.util.Iterator;

class SequenceBuilders extends g_2 {
    public static <T> d_2<T> asSequence(final Iterator<? extends T> it) {
        g8.i_2.f(it, "<this>");
        return constrainOnce(new d_2<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) it;
            }
        });
    }

    public static final <T> d_2<T> constrainOnce(d_2<? extends T> sequence) {
        g8.i_2.f(sequence, "<this>");
        return !(sequence instanceof OneShotSequence) ? new OneShotSequence<>(sequence) : (d_2<T>) sequence;
    }
}
