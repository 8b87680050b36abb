package unnamed;

public final class a82 {
  public final int flags;
  public final s52 defaultInstance;
  public final String info;
  public final Object[] objects;

  public a82(s52 defaultInstance, String info, Object[] objects) {
    this.defaultInstance = defaultInstance;
    this.info = info;
    this.objects = objects;

    // the leading chars hold an int in 13-bit groups; a char below 0xD800 ends it
    int index = 0;
    // An empty info, or one with no char below 0xD800, throws StringIndexOutOfBoundsException.
    char ch = info.charAt(index++);
    if (ch < 0xD800) {
      flags = ch;
      return;
    }
    // Example: info starting 0xE005, 0x0002 gives 5 | (2 << 13) = 16389.
    int result = ch & 0x1FFF;
    int shift = 13;

    while (true) {
      ch = info.charAt(index++);
      if (ch < 0xD800) {
        break;
      }
      result |= (ch & 0x1FFF) << shift;
      shift += 13;
    }
    flags = result | (ch << shift);
  }
}
