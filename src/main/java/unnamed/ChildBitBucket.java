/*
 * Keeps an unbounded list of bits as a chain of 64-bit words, where bits 0 to 63 live here and any
 * higher index goes to next with 64 subtracted. Setting, clearing, reading and ranking work on one
 * bit, while inserting and removing shift every later bit by one place and carry the bit that
 * crosses a word edge into the neighbouring bucket. Reading, setting, inserting or removing above
 * 63 lazily grows the chain.
 */
package unnamed;

public final class ChildBitBucket {
    /**
     * Set to 0 by the no-argument constructor and to 1 by the String one; toString prints the bits
     * only for 0.
     */
    public final int kind;
    public long bits;
    public Object next;

    public ChildBitBucket() {
        this.kind = 0;
        this.bits = 0L;
    }

    public ChildBitBucket(long bits, String value) {
        this.kind = 1;
        this.next = value;
        this.bits = bits;
    }

    /**
     * An index past the chain's end is ignored, because bits that were never stored already read
     * as zero.
     */
    public void clearBit(int index) {
        if (index >= 64) {
            ChildBitBucket nextBucket = (ChildBitBucket)this.next;
            if (nextBucket != null) {
                nextBucket.clearBit(index - 64);
            }

        } else {
            this.bits &= ~(1L << index);
        }
    }

    /**
     * Counts set bits strictly below index; for index 70 this is all 64 bits here plus
     * next.countOnesBefore(6), and index 0 gives a mask of zero, so the count is 0.
     */
    public int countOnesBefore(int index) {
        ChildBitBucket nextBucket = (ChildBitBucket)this.next;
        if (nextBucket == null) {
            long current = this.bits;
            if (index >= 64) {
                return Long.bitCount(current);
            } else {
                return Long.bitCount((1L << index) - 1L & current);
            }
        } else if (index < 64) {
            return Long.bitCount(this.bits & (1L << index) - 1L);
        } else {
            int nextCount = nextBucket.countOnesBefore(index - 64);
            int ownCount = Long.bitCount(this.bits);
            return ownCount + nextCount;
        }
    }

    public void ensureNext() {
        ChildBitBucket nextBucket = (ChildBitBucket)this.next;
        if (nextBucket == null) {
            nextBucket = new ChildBitBucket();
            this.next = nextBucket;
        }

    }

    /**
     * Reading above 63 adds a bucket as a side effect, even though the bit it returns is always
     * false.
     */
    public boolean getBit(int index) {
        if (index >= 64) {
            this.ensureNext();
            ChildBitBucket nextBucket = (ChildBitBucket)this.next;
            return nextBucket.getBit(index - 64);
        } else {
            long mask = 1L << index;
            long current = this.bits;
            return (current & mask) != 0L;
        }
    }

    public void insertBit(int index, boolean value) {
        if (index >= 64) {
            this.ensureNext();
            ChildBitBucket nextBucket = (ChildBitBucket)this.next;
            nextBucket.insertBit(index - 64, value);
        } else {
            long current = this.bits;
            // A negative word means bit 63 is set, and that bit is pushed out by the shift below.
            boolean lastBitSet = current < 0L;
            long lowerMask = (1L << index) - 1L;
            // Keeps bits below index and moves the rest up one place; bits 0b1011 at index 1
            // become 0b10101, and inserting true then sets bit 1 to give 0b10111.
            this.bits = current & lowerMask | (~lowerMask & current) << 1;
            if (value) {
                this.setBit(index);
            } else {
                this.clearBit(index);
            }

            // the bit shifted out of the top moves into the next bucket
            if (lastBitSet || this.next != null) {
                // A zero carry is still inserted when a next bucket exists, so its bits also move
                // up one place and later indices stay aligned.
                this.ensureNext();
                ChildBitBucket nextBucket = (ChildBitBucket)this.next;
                nextBucket.insertBit(0, lastBitSet);
            }
        }

    }

    public boolean removeBit(int index) {
        if (index >= 64) {
            this.ensureNext();
            ChildBitBucket nextBucket = (ChildBitBucket)this.next;
            return nextBucket.removeBit(index - 64);
        } else {
            long mask = 1L << index;
            long current = this.bits;
            boolean wasSet = (current & mask) != 0L;
            long cleared = current & ~mask;
            this.bits = cleared;
            long lowerMask = mask - 1L;
            // Bits above index rotate down one place, and the bit at index, already cleared, wraps
            // round into bit 63; bits 0b10110 with index 2 become 0b1010.
            this.bits = cleared & lowerMask | Long.rotateRight(~lowerMask & cleared, 1);
            // Bit 0 of the next bucket fills bit 63, and removing it shifts that bucket down in
            // turn; empty buckets stay in the chain.
            ChildBitBucket nextBucket = (ChildBitBucket)this.next;
            if (nextBucket != null) {
                if (nextBucket.getBit(0)) {
                    this.setBit(63);
                }

                ((ChildBitBucket)this.next).removeBit(0);
            }

            return wasSet;
        }
    }

    /**
     * Zeroes every word but keeps the chain, so the buckets already made are reused.
     */
    public void resetAll() {
        this.bits = 0L;
        ChildBitBucket nextBucket = (ChildBitBucket)this.next;
        if (nextBucket != null) {
            nextBucket.resetAll();
        }

    }

    public void setBit(int index) {
        if (index >= 64) {
            this.ensureNext();
            ChildBitBucket nextBucket = (ChildBitBucket)this.next;
            nextBucket.setBit(index - 64);
        } else {
            long current = this.bits;
            this.bits = current | 1L << index;
        }

    }

    @Override
    public String toString() {
        // The highest bucket comes first and the words are joined by "xx"; each word drops its
        // leading zeros, so the bits' positions cannot be read back from the text.
        switch (this.kind) {
            case 0:
                String text;
                if ((ChildBitBucket)this.next == null) {
                    text = Long.toBinaryString(this.bits);
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(((ChildBitBucket)this.next).toString());
                    builder.append("xx");
                    long current = this.bits;
                    builder.append(Long.toBinaryString(current));
                    text = builder.toString();
                }
                return text;
            default:
                return super.toString();
        }
    }
}
