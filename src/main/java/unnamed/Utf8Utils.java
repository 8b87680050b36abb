/*
 * Holds a processor chosen once from the PlatformSupport flags, and a helper that XORs the byte
 * before offset with up to two following bytes, shifted by 8 and 16. The helper returns -1 when
 * the first byte exceeds -12 or another exceeds -65.
 */
package unnamed;

/**
 * Helpers for UTF-8 byte sequences.
 */
public abstract class Utf8Utils {

  public static final CctLogger processor =
      PlatformSupport.unsafeAvailable && PlatformSupport.littleEndian
          ? new ProcessorImpl(1)
          : new ProcessorImpl(0);

  public static int decodeUtf8Char(byte[] bytes, int offset, int limit) {
    byte byte1 = bytes[offset - 1];
    switch (limit - offset) {
        case 1:
      if (byte1 > -12 || bytes[offset] > -65) {
          return -1;
      }

      return byte1 ^ bytes[offset] << 8;
        case 0:
      return byte1 <= -12 ? byte1 : -1;
        case 2:
      byte byte2 = bytes[offset];
      byte byte3 = bytes[offset + 1];
      return byte1 <= -12 && byte2 <= -65 && byte3 <= -65 ? byte1 ^ byte2 << 8 ^ byte3 << 16 : -1;
        default:
      throw new AssertionError();
    }
  }
}
