package m8;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OneShotSequence<T> implements d_2<T> {
    private final AtomicReference<d_2<T>> sequence;

    public OneShotSequence(d_2<? extends T> sequence) {
        g8.i_2.f(sequence, "sequence");
        this.sequence = new AtomicReference<>((d_2<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        d_2<T> andSet = this.sequence.getAndSet(null);
        if (andSet != null) {
            return andSet.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}
