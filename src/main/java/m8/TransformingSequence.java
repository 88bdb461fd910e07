/*
 * Lazily maps each element of a source sequence through a transformer as it is iterated; nothing
 * is computed on construction. Each iterator call opens a new source iterator, and the function
 * runs once per next call, never in hasNext, with no caching between iterations.
 */
package m8;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class TransformingSequence<T, R> implements Sequence<R> {

    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    public static final Sequence getSequence(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator<R> iterator() {

        // Reads the source and function through the enclosing instance's static accessors, so
        // iterators share the transformer but each keeps its own source position.
        final class TransformingIterator implements Iterator<R>, KMappedMarker {
            private final Iterator<T> iterator;

            TransformingIterator() {
                this.iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            @Override
            public R next() {
                // A source of 1, 2, 3 with a doubling function yields 2, 4, 6; an exception from
                // the source or the function propagates out of next.
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new TransformingIterator();
    }
}
