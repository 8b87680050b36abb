/*
 * Adapter that reads and writes java.sql.Timestamp values by delegating to an adapter for Date.
 */
package unnamed;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

public final class TimestampAdapter extends ValueAdapter {

  public static final TimestampAdapterFactory FACTORY = new TimestampAdapterFactory();

  public final ValueAdapter delegate;

  public TimestampAdapter(ValueAdapter delegate) {
    this.delegate = delegate;
  }

  @Override public Object read(JsonSource in) throws UnknownHostException, InvalidJsonException {
    Date date = (Date) delegate.read(in);
    // Keeps only the Date's millisecond time and passes null through.
    return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override public void write(JsonSink out, Object value) throws IOException {
    Timestamp timestamp = (Timestamp) value;
    // A Timestamp is a Date, so it goes to the delegate unchanged.
    delegate.write(out, timestamp);
  }
}
