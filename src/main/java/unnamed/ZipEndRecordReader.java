package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * Locates the ZIP end record and returns where the central directory starts and how large it is.
 */
public abstract class ZipEndRecordReader
{

  public static LongPair readEndRecord(RandomAccessFile file) throws IOException
  {
    long length = file.length();
    // The end record is at least 22 bytes, so this is the last position where it can start.
    long pos = length - 22L;
    long lowestPos = 0L;
    if (pos < 0L)
    {
      throw new ZipException("File too short to be a zip file: " + file.length());
    }
    // 65558 is 22 plus the largest possible comment of 65535 bytes, so the backward scan never
    // goes below this point.
    long commentLimit = length - 65558L;
    if (commentLimit >= 0L)
    {
      lowestPos = commentLimit;
    }

    // Scan back one byte at a time, looking for the End Of Central Directory signature.
    int signature = Integer.reverseBytes(101010256);
    do
    {
      file.seek(pos);
      // The signature constant is byte-reversed because RandomAccessFile reads big-endian and ZIP
      // fields are little-endian.
      if (file.readInt() == signature)
      {
        // skip disk numbers and entry counts, then read the directory size and offset
        file.skipBytes(2);
        file.skipBytes(2);
        file.skipBytes(2);
        file.skipBytes(2);
        LongPair result = new LongPair();
        // The second value holds the directory size and the first holds its offset, each masked to
        // an unsigned 32-bit value.
        result.second = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
        result.first = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
        return result;
      }
      pos -= 1L;
    }
    while (pos >= lowestPos);

    throw new ZipException("End Of Central Directory signature not found");
  }
}
