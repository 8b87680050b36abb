/*
 * Encodes exactly one value through a field writer, using the current field and nested flag. A
 * second encode on the same instance throws EncoderException.
 */
package unnamed;

import java.io.IOException;

/**
 * A helper class that encodes a single value.
 */
public final class SingleValueEncoder implements ValueEncoderContext
{

  public final FieldDescriptor writer;
  public boolean valueWritten = false;
  public FieldDescriptor2 field;
  public boolean nested = false;

  public SingleValueEncoder(FieldDescriptor writer)
  {
    this.writer = writer;
  }

  @Override
  public ValueEncoderContext encodeString(String value) throws IOException
  {
    if (this.valueWritten)
    {
      throw new EncoderException("Cannot encode a second value in the ValueEncoderContext");
    }

    // The flag is set before writing, so a write that throws still blocks any retry.
    this.valueWritten = true;
    writer.writeObject(field, value, nested);
    return this;
  }

  @Override
  public ValueEncoderContext encodeBoolean(boolean boolValue) throws IOException
  {
    if (valueWritten)
    {
      throw new EncoderException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueWritten = true;
    // Booleans are written as int32 1 or 0.
    writer.writeInt32Field(field, boolValue ? 1 : 0, nested);
    return this;
  }
}
