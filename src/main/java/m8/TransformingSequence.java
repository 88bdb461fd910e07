package m8;

import f8.l_2;

import java.util.Iterator;

public final class TransformingSequence<T, R> implements d_2<R> {

    private final d_2<T> sequence;
    private final l_2<T, R> transformer;

    public TransformingSequence(d_2<? extends T> sequence, l_2<? super T, ? extends R> transformer) {
        g8.i_2.f(sequence, "sequence");
        g8.i_2.f(transformer, "transformer");
        this.sequence = (d_2<T>) sequence;
        this.transformer = (l_2<T, R>) transformer;
    }

    public static final d_2 getSequence(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final l_2 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator<R> iterator() {

        final class TransformingIterator implements Iterator<R>, h8.a_2 {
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
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).l(this.iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new TransformingIterator();
    }
}
