/*
 * Keeps an ordered run of bits in a linked chain of 64-bit words, with bit n in word n/64 at
 * position n%64. Every operation recurses down next with the index reduced by 64. insertBit and
 * removeBit shift all later bits by one across word boundaries. Reads and removals past the tail
 * grow the chain through ensureNext, while clearing past the tail changes nothing.
 */
package app.obd;

import java.util.ArrayList;

/**
 * Bit set spread over a chain of 64-bit words (kind 1). Kind 0 instances instead carry a list of
 * PIDs in {@code next} and the raw bitmap they came from in {@code bits}.
 */
public final class LongBitSet {
    public final int kind;
    public long bits;
    /**
     * Every chain method casts this to LongBitSet, so they work only on kind 1 instances.
     */
    public Object next;

    public LongBitSet(ArrayList list, long bits) {
        this.kind = 0;
        this.next = list;
        this.bits = bits;
    }

    /**
     * Appends an empty kind 1 word at the tail, so recursion past bit 63 always has a target.
     */
    public void ensureNext() {
        if (((LongBitSet) this.next) == null) {
            this.next = new LongBitSet();
        }
    }

    public final void clearAll() {
        this.bits = 0L;
        LongBitSet longBitSet = (LongBitSet) this.next;
        if (longBitSet != null) {
            longBitSet.clearAll();
        }
    }

    public final void clearBit(int bit) {
        if (bit >= 64) {
            LongBitSet longBitSet = (LongBitSet) this.next;
            if (longBitSet != null) {
                longBitSet.clearBit(bit - 64);
            }
        } else {
            this.bits &= ~(1L << bit);
        }
    }

    /**
     * Counts set bits below position bit across the chain. Example: bits 0b1011 with bit 2 use
     * mask 0b11 and count 2. For bit 70, with a next word, it counts all of this word plus
     * next.countBitsBelow(6).
     */
    public final int countBitsBelow(int bit) {
        LongBitSet longBitSet = (LongBitSet) this.next;
        if (longBitSet == null) {
            // Java masks long shift counts to six bits, so 1L << 64 would equal 1 and give a zero
            // mask; a full word is counted directly instead.
            return bit >= 64 ? Long.bitCount(this.bits) : Long.bitCount(this.bits & ((1L << bit) - 1));
        }
        if (bit < 64) {
            return Long.bitCount(this.bits & ((1L << bit) - 1));
        }
        return Long.bitCount(this.bits) + longBitSet.countBitsBelow(bit - 64);
    }

    public final boolean getBit(int bit) {
        if (bit >= 64) {
            ensureNext();
            return ((LongBitSet) this.next).getBit(bit - 64);
        }
        return (this.bits & (1L << bit)) != 0;
    }

    /**
     * Example: bits 0b1011 with insertBit(2, true) keep the low part 0b11 and move 0b1000 up to
     * 0b10000, giving 0b10011. Setting bit 2 then gives 0b10111.
     */
    public final void insertBit(int bit, boolean value) {
        if (bit < 64) {
            long bits = this.bits;
            // The top bit is shifted out and carried into the next word.
            boolean carry = (Long.MIN_VALUE & bits) != 0;
            long lowMask = (1L << bit) - 1;
            this.bits = (bits & lowMask) | ((bits & (~lowMask)) << 1);
            if (value) {
                setBit(bit);
            } else {
                clearBit(bit);
            }
            // Once a next word exists, the shift must ripple through it even without a carry, so
            // each later word moves up by one.
            if (carry || ((LongBitSet) this.next) != null) {
                ensureNext();
                ((LongBitSet) this.next).insertBit(0, carry);
                return;
            }
            return;
        }
        ensureNext();
        ((LongBitSet) this.next).insertBit(bit - 64, value);
    }

    public final boolean removeBit(int bit) {
        if (bit >= 64) {
            ensureNext();
            return ((LongBitSet) this.next).removeBit(bit - 64);
        }
        long mask = 1L << bit;
        long oldBits = this.bits;
        boolean wasSet = (oldBits & mask) != 0;
        long cleared = oldBits & (~mask);
        this.bits = cleared;
        long lowMask = mask - 1;
        // Bits above the removed one move down by one position.
        this.bits = (cleared & lowMask) | Long.rotateRight((~lowMask) & cleared, 1);
        LongBitSet longBitSet = (LongBitSet) this.next;
        if (longBitSet != null) {
            // The next word's lowest bit becomes this word's top bit, and removing it there
            // continues the shift down the chain.
            if (longBitSet.getBit(0)) {
                setBit(63);
            }
            ((LongBitSet) this.next).removeBit(0);
        }
        return wasSet;
    }

    public final void setBit(int bit) {
        if (bit >= 64) {
            ensureNext();
            ((LongBitSet) this.next).setBit(bit - 64);
        } else {
            this.bits |= 1L << bit;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                // Prints the farthest word first, so higher words appear left of lower ones. Words
                // are unpadded binary joined by xx.
                return ((LongBitSet) this.next) == null
                        ? Long.toBinaryString(this.bits)
                        : ((LongBitSet) this.next).toString()
                                + "xx"
                                + Long.toBinaryString(this.bits);
            default:
                return super.toString();
        }
    }

    public LongBitSet() {
        this.kind = 1;
        this.bits = 0L;
    }
}
