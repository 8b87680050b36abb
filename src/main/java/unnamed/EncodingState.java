/*
 * Immutable cost state for building a bit sequence step by step. Each call returns a new state
 * that chains tokens onto source, adds to the bit total, and tracks the current mode and a pending
 * byte run. transition and appendRepeat add value tokens, advance extends the byte run, withOffset
 * folds that run into one shift token, and fitsWithin compares two states by cost.
 */
package unnamed;

public final class EncodingState {

  public static final EncodingState EMPTY = new EncodingState(BinaryCallback.EMPTY, 0, 0, 0);

  public final int bits;

  public final int mode;

  public final BinaryCallback source;

  public final int bytes;

  public final int penalty;

  public EncodingState(BinaryCallback source, int mode, int binaryShiftCount, int bits) {
    this.source = source;
    this.mode = mode;
    this.bytes = binaryShiftCount;
    this.bits = bits;
    // Extra bits charged for closing the pending run: 0 when there is none, 10 up to 31 bytes, 20
    // up to 62, and 21 above that.
    this.penalty = binaryShiftCount > 62 ? 21 : binaryShiftCount > 31 ? 20 : binaryShiftCount > 0 ? 10 : 0;
  }

  public final EncodingState advance(int index) {

    BinaryCallback solution = this.source;
    int mode = this.mode;
    int bits = this.bits;
    if (mode == 4 || mode == 2) {
      // A latchTable entry packs the bit count in its upper 16 bits and the code in its lower 16.
      int info = ModeTables.latchTable[mode][0];
      mode = 0;
      int latch = info & 0xffff;
      int latchBits = info >> 16;
      solution = new ValueToken(solution, latch, latchBits);
      bits += latchBits;
    }
    // Width added for this byte: 18 when the run is empty or exactly 31 long, 9 at 62, otherwise
    // 8. From bits=100 with no run, two calls give 118 and then 126.
    int byteBits = this.bytes!=0&&this.bytes!=31?(this.bytes==62?9:8):18;
    EncodingState base = new EncodingState(solution, mode, this.bytes + 1, bits + byteBits);
    // At 2078 pending bytes the run is closed at once, ending just after the current index.
    if (base.bytes == 2078) {
      return base.withOffset(index + 1);
    }
    return base;

  }

  public final EncodingState withOffset(int offset) {
    int bytes = this.bytes;
    if (bytes == 0) {
      return this;
    }
    // The shift token starts at offset minus the run length, so offset must be the index just past
    // the run's last byte.
    ShiftToken token = new ShiftToken(this.source, offset - bytes, bytes);
    return new EncodingState(token, this.mode, 0, this.bits);
  }

  public final boolean fitsWithin(EncodingState that) {
    int bits = this.bits;
    // Adds the cost of latching into that's mode. It then adds the penalty gap if that state has
    // the longer run, or 10 if this run is longer and that one is non-empty; true means this state
    // costs no more.
    bits += ModeTables.latchTable[this.mode][that.mode] >> 16;
    if (this.bytes < that.bytes) {
      bits += that.penalty - this.penalty;
    } else {
      if (this.bytes > that.bytes && that.bytes > 0) {
        bits += 10;
      }
    }
    return bits <= that.bits;
  }

  public final EncodingState transition(int mode, int input) {
    int bits = this.bits;
    BinaryCallback solution = this.source;

    if (mode != this.mode) {
      int shiftValue = ModeTables.latchTable[this.mode][mode];
      int latch = shiftValue & 0xffff;
      int latchBits = shiftValue >> 16;
      solution = new ValueToken(solution, latch, latchBits);
      bits += latchBits;
    }

    // Mode 2 codes are 4 bits wide and all others are 5.
    int latchBits = mode == 2 ? 4 : 5;
    solution = new ValueToken(solution, input, latchBits);
    return new EncodingState(solution, mode, 0, bits + latchBits);
  }

  public final EncodingState appendRepeat(int mode, int otherN) {
    // The shift code uses the current mode's width and is followed by otherN in 5 bits; the mode
    // stays unchanged.
    int latchBits = this.mode == 2 ? 4 : 5;
    int latch = ModeTables.shiftTable[this.mode][mode];
    BinaryCallback solution = this.source;
    solution = new ValueToken(solution, latch, latchBits);
    solution = new ValueToken(solution, otherN, 5);
    return new EncodingState(solution, this.mode, 0, this.bits + latchBits + 5);
  }

  @Override
  public final String toString() {
    return String.format("%s bits=%d bytes=%d", ModeTables.modeNames[this.mode], bits, this.bytes);
  }

}
