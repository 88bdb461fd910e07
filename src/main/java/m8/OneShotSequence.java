/*
 * Lets a sequence be iterated once only: the first iterator call takes the wrapped source, and
 * every later call, from any thread, throws IllegalStateException.
 */
package m8;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OneShotSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> sequence;

    public OneShotSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = new AtomicReference<>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet(null) means two racing callers cannot both receive the source.
        Sequence<T> source = this.sequence.getAndSet(null);
        if (source != null) {
            return source.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}
