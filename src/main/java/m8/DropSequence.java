/*
 * Lazily skips the first count elements of another sequence, consuming nothing until an iterator
 * is first asked for an element. drop folds repeated drops into one count when the sum fits in an
 * int, and each iterator call opens a fresh source iterator with its own countdown.
 */
package m8;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.Sequence;
import java.util.Iterator;

public final class DropSequence<T> implements Sequence<T>, DropTakeSequence<T> {

    private final Sequence<T> sequence;
    private final int count;

    public DropSequence(Sequence<? extends T> sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = (Sequence<T>) sequence;
        this.count = count;
        // Zero is allowed and yields the whole source; any negative count throws.
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
        }
    }

    public static final int getCount(DropSequence dropSequence) {
        return dropSequence.count;
    }

    public static final Sequence getSequence(DropSequence dropSequence) {
        return dropSequence.sequence;
    }

    @Override
    public Sequence<T> drop(int n) {
        // Example: count 3 then drop(2) gives one DropSequence of 5 over the original source; with
        // count Integer.MAX_VALUE and n 1 the sum wraps negative, so a drop of 1 is layered on
        // this one.
        int total = this.count + n;
        // on overflow wrap this sequence instead of adding the counts
        return total < 0 ? new DropSequence<>(this, n) : new DropSequence<>(this.sequence, total);
    }

    @Override
    public Iterator<T> iterator() {

        final class DropIterator implements Iterator<T>, KMappedMarker {
            private final Iterator<T> iterator;
            private int remaining;

            DropIterator(DropSequence<T> dropSequence) {
                this.iterator = DropSequence.getSequence(dropSequence).iterator();
                this.remaining = DropSequence.getCount(dropSequence);
            }

            /**
             * Discards source elements until the countdown reaches zero or the source runs out, so
             * a source shorter than count gives an empty iterator.
             */
            private final void skip() {
                while (this.remaining > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.remaining--;
                }
            }

            @Override
            public boolean hasNext() {
                // Skipping in both hasNext and next lets either be called first; once remaining is
                // zero later calls skip nothing.
                skip();
                return this.iterator.hasNext();
            }

            @Override
            public T next() {
                skip();
                return this.iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new DropIterator(this);
    }
}
