/*
 * Wraps a stream and stops after 1 MiB plus one byte (1,048,577), counting remaining down on every
 * read and skip. mark saves the count and reset restores it, so bytes reread after a reset are not
 * charged twice.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {

  public long markedRemaining = -1;

  public long remaining = (1024 * 1024) + 1;

  public LimitedInputStream(InputStream in) {
    super(in);
  }

  @Override
  public final int read() throws IOException {
    // Once the budget reaches zero, reads report end of stream even if the wrapped stream has more
    // data.
    if (remaining == 0) return -1;
    int res = in.read();
    if (res != -1) --remaining;
    return res;
  }

  @Override
  public final int read(byte[] buff, int offset, int len) throws IOException {
    if (remaining == 0) return -1;
    // The request is clamped to the budget, so a single read never overshoots it.
    len = (int) Math.min(len, remaining);
    int res = in.read(buff, offset, len);
    if (res != -1) {
      remaining -= res;
    }
    return res;
  }

  @Override
  public final long skip(long byteCount) throws IOException {
    byteCount = Math.min(byteCount, remaining);
    long res = in.skip(byteCount);
    remaining -= res;
    return res;
  }

  @Override
  public final int available() throws IOException {
    return (int) Math.min(in.available(), remaining);
  }

  @Override
  public final synchronized void mark(int readlimit) {
    in.mark(readlimit);
    markedRemaining = remaining;
  }

  @Override
  public final synchronized void reset() throws IOException {
    if (!in.markSupported()) {
      throw new IOException("Mark not supported");
    }
    // -1 means mark was never called.
    if (markedRemaining == -1) {
      throw new IOException("Mark not set");
    }
    in.reset();
    remaining = markedRemaining;
  }

}
