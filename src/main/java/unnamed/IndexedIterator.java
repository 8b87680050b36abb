package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a ByteSequence or IntSequence by index; size is fixed when the iterator is built.
 */
public final class IndexedIterator implements Iterator {

    /** The sequence over which this class iterates. */
    public final Object sequence;

    /**
     * The position within {@link #sequence} of the next value returned by {@link #next}.
     *
     * <p>This value is between {@code 0} and {@code size}, inclusive.
     */
    public int position;

    /** The size of {@link #sequence}. */
    public final int size;

    /** 0 when {@link #sequence} is a {@link ByteSequence}, 1 when it is an {@link IntSequence}. */
    public final int kind;

    public IndexedIterator(IntSequence sequence) {
        this.kind = 1;
        this.sequence = sequence;
        this.position = 0;
        // Size is read once, so later growth or shrinking of the sequence is not seen.
        this.size = sequence.size();
    }

    public IndexedIterator(ByteSequence sequence) {
        this.kind = 0;
        this.sequence = sequence;
        this.position = 0;
        this.size = sequence.size();
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.position < this.size;
            default:
                return this.position < this.size;
        }
    }

    @Override
    public final Object next() {
        int kindTemp = this.kind;
        Object object = this.sequence;
        switch (kindTemp) {
            case 0:
                try {
                    // The byte path lets byteAt bounds-check and rethrows its
                    // IndexOutOfBoundsException as NoSuchElementException; position still
                    // advances.
                    byte b = ((ByteSequence) object).byteAt(this.position++);
                    return b;
                } catch (IndexOutOfBoundsException e) {
                    throw new NoSuchElementException(e.getMessage());
                }
            default:
                int i = this.position;
                // The int path checks bounds itself and advances position only on success.
                if (i >= this.size) {
                    throw new NoSuchElementException();
                }
                this.position = i + 1;
                return ((IntSequence) object).intAt(i);
        }
    }

    @Override
    public final void remove() {
        // Removal is unsupported for both kinds.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }
}
