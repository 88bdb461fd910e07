/*
 * Turns a single iterator into a sequence that can be iterated once. asSequence always hands back
 * the same iterator object, so constrainOnce makes a second iterator call throw rather than return
 * a partly used iterator.
 */
package m8;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import java.util.Iterator;

class SequenceBuilders extends g_2 {
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> it) {
        Intrinsics.checkNotNullParameter(it, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) it;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // An already one-shot sequence is returned as is, not wrapped again.
        return !(sequence instanceof OneShotSequence) ? new OneShotSequence<>(sequence) : (Sequence<T>) sequence;
    }
}
