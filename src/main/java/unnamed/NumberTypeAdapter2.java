/*
 * Reads JSON numbers, or strings holding numbers, through a pluggable reading strategy, and writes
 * any Number back as a JSON number. FACTORY wraps one instance that uses the lazily parsed policy.
 */
package unnamed;

import java.io.IOException;

/** Adapt a JSON number to a Java object for the specified type. */
public final class NumberTypeAdapter2 extends TypeAdapter {
  public static final NumberAdapterFactory FACTORY =
      new NumberAdapterFactory(new NumberTypeAdapter2(NumberReadPolicy.LAZILY_PARSED_NUMBER), 0);

  public final NumberReadStrategy numberStrategy;

  public NumberTypeAdapter2(NumberReadStrategy numberStrategy) {
    this.numberStrategy = numberStrategy;
  }

  @Override
  public final Object read(JsonReader in) throws JsonReadException {
    JsonToken jsonToken = in.peek();
    switch (jsonToken) {
      // JSON null is consumed and returned as Java null; any token other than NUMBER or STRING
      // fails with the token and the reader path.
      case NULL:
        in.nextNull();
        return null;
      case NUMBER:
      case STRING:
        return numberStrategy.readNumber(in);
      default:
        throw new IllegalStateMessageException(
            "Expecting number, got: " + jsonToken + "; at path " + in.getPath(false));
    }
  }

  @Override
  public final void write(JsonWriter out, Object value) throws IOException {
    out.value((Number) value);
  }
}
