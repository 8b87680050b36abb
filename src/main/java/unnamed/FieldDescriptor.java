package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Scrive i campi degli oggetti nel formato protobuf su un flusso.
 *
 */
public final class FieldDescriptor implements FieldEncoderContext
{
  /**
   * Contesto passato ai codificatori di valori singoli.
   */
  public final SingleValueEncoder
    valueWriter;
  /**
   * Codificatori di oggetti e di valori, indicizzati per classe.
   */
  public final HashMap
    objectEncoders,
    valueEncoders;
  /**
   * Charset UTF-8.
   */
  public final static Charset
    UTF8 = Charset.forName("UTF-8");
  /**
   * Configurazione della chiave delle voci di una mappa.
   */
  public static final FieldDescriptor2
    keyDescriptor = new FieldDescriptor2("key", StringUtils2.unmodifiableCopy(StringUtils2.singletonMap(ProtoField.class, new ProtoConfig(1, IntEncoding.DEFAULT))));
  /**
   * Configurazione del valore delle voci di una mappa.
   */
  public static final FieldDescriptor2
    valueDescriptor = new FieldDescriptor2("value", StringUtils2.unmodifiableCopy(StringUtils2.singletonMap(ProtoField.class, new ProtoConfig(2, IntEncoding.DEFAULT))));
  /**
    * Flusso di destinazione.
    */
  public OutputStream stream;
  /**
   * Codificatore delle voci di una mappa.
   */
  public static final ObjectEncoder entryEncoder=new ObjectEncoder(1);

  /**
   * Crea un FieldDescriptor associandolo ai codificatori.
   * @param out Flusso di destinazione
   * @param objectEncoders Codificatori di oggetti
   * @param valueEncoders Codificatori di valori singoli
   */
  public FieldDescriptor(
    ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders)
  {
    this.valueWriter   = new SingleValueEncoder(this);
    this.stream        = out;
    this.objectEncoders= objectEncoders;
    this.valueEncoders = valueEncoders;
  }

  /**
   * Associa il tag al campo.
   *
   * @param descriptor Campo
   *
   * @return Tag
   */
  public static int tagOf(FieldDescriptor2 descriptor)
  {
    // Every field written needs a ProtoField annotation; otherwise encoding throws.
    ProtoField protoField = (ProtoField) descriptor.annotations.get(ProtoField.class);
    if (protoField == null)
      throw new EncoderException("Field has no @Protobuf config");
    else
      return protoField.tag();
  }

  @Override
  public final FieldEncoderContext add(FieldDescriptor2 fieldDescriptor, Object value)
    throws IOException
  {
    this.writeObject(fieldDescriptor, value, true);
    return this;
  }

  /**
   * Scrive il valore intero del campo.
   *
   * @param fieldDescriptor Campo
   * @param value Valore del campo
   * @param skipDefault <code>true</code> se il campo viene omesso quando il valore è zero,
   *          <code>false</code> altrimenti
   *
   * @throws IOException In caso di errore in fase di scrittura
   */
  public final void writeInt32Field(FieldDescriptor2 fieldDescriptor, int value, boolean skipDefault)
    throws IOException
  {
    // With skipDefault, a zero value writes nothing, not even the key.
    if (!skipDefault || value != 0)
    {
      final ProtoField protoField = (ProtoField) fieldDescriptor.annotations.get(ProtoField.class);

      if (protoField == null)
        throw new EncoderException("Field has no @Protobuf config");

      switch (protoField.intEncoding())
      {
        case DEFAULT:
          // The key is tag << 3 | wire type. Varint wire type is 0, so tag 1 gives key byte 0x08.
          this.writeVarint32(tagOf(fieldDescriptor) << 3);
          this.writeVarint32(value);
          break;
        case SIGNED:
          this.writeVarint32(tagOf(fieldDescriptor) << 3);
          // ZigZag maps 0→0, -1→1, 1→2, -2→3, so small negatives stay short.
          this.writeVarint32((value << 1) ^ (value >> 31));
          break;
        case FIXED:
          // Wire type 5 is a 32-bit little-endian value.
          this.writeVarint32((tagOf(fieldDescriptor) << 3) | 5);
          this.stream.write(
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
          break;
      }
    }
  }

  /**
   * Scrive il valore lungo del campo.
   *
   * @param fieldDescriptor Campo
   * @param value Valore del campo
   * @param skipDefault <code>true</code> se il campo viene omesso quando il valore è zero,
   *          <code>false</code> altrimenti
   */
  public final void writeInt64Field(
    FieldDescriptor2 fieldDescriptor, long value, boolean skipDefault) throws IOException
  {
    if (!skipDefault || value != 0)
    {
      final ProtoField protoField = (ProtoField) fieldDescriptor.annotations.get(ProtoField.class);

      if (protoField == null)
        throw new EncoderException("Field has no @Protobuf config");

      switch (protoField.intEncoding())
      {
        case DEFAULT:
          this.writeVarint32(tagOf(fieldDescriptor) << 3);
          this.writeVarint64(value);
          break;
        case SIGNED:
          this.writeVarint32(tagOf(fieldDescriptor) << 3);
          // This is the 64-bit ZigZag; the arithmetic shift by 63 spreads the sign bit.
          this.writeVarint64((value << 1) ^ (value >> 63));
          break;
        case FIXED:
          // Wire type 1 is a 64-bit little-endian value.
          this.writeVarint32((tagOf(fieldDescriptor) << 3) | 1);
          this.stream.write(
            ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
          break;
      }
    }
  }

  @Override
  public final FieldEncoderContext addInt(FieldDescriptor2 fieldDescriptor, int value)
    throws IOException
  {
    this.writeInt32Field(fieldDescriptor, value, true);
    return this;
  }

  @Override
  public final FieldEncoderContext addLong(FieldDescriptor2 fieldDescriptor, long value)
    throws IOException
  {
    this.writeInt64Field(fieldDescriptor, value, true);
    return this;
  }

  /**
   * Scrive il campo.
   *
   * @param fieldDescriptor Campo descritto
   * @param value Valore del campo
   * @param skipDefault <code>true</code> se il campo viene omesso quando il valore è vuoto o zero,
   *          <code>false</code> altrimenti
   */
  public final void writeObject(FieldDescriptor2 fieldDescriptor, Object value, boolean skipDefault)
    throws IOException
  {
    Object obj = value;
    if (obj != null)
    {
      if (obj instanceof CharSequence)
      {
        final CharSequence
          charSequence = (CharSequence) obj;
        if (!skipDefault || charSequence.length() != 0)
        {
          // Strings use wire type 2 followed by the UTF-8 byte length, so "abc" writes the key, 3,
          // and three bytes.
          this.writeVarint32((tagOf(fieldDescriptor) << 3) | 2);
          final byte[] byteArray = charSequence.toString().getBytes(UTF8);
          this.writeVarint32(byteArray.length);
          this.stream.write(byteArray);
        }
      }
      else if (obj instanceof Collection)
      {
          // Each element is written under the same tag, unpacked. skipDefault is false so zero or
          // empty elements still count.
          for (Object element : (Collection) obj)
          {
              this.writeObject(fieldDescriptor, element, false);
          }
      }
      else if (obj instanceof Map)
      {
        // Each map entry is a nested message with the key at tag 1 and the value at tag 2.
        final Collection c=((Map) obj).entrySet();
          for (Object element : c)
          {
              this.writeNested(entryEncoder, fieldDescriptor, element, false);
          }
      }
      else if (obj instanceof Double)
      {
        final double d = (Double) obj;
        // -0.0 compares equal to 0.0, so a negative zero is also omitted.
        if (!skipDefault || d != 0.0)
        {
          this.writeVarint32((tagOf(fieldDescriptor) << 3) | 1);
          this.stream.write(
            ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(d).array());
        }
      }
      else if (obj instanceof Float)
      {
        final float f = (Float) obj;
        if (!skipDefault || f != 0.0F)
        {
          this.writeVarint32((tagOf(fieldDescriptor) << 3) | 5);
          this.stream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(f).array());
        }
      }
      else if (obj instanceof Number)
      {
        // Other Number types pass through longValue, which drops any fractional part.
        this.writeInt64Field(fieldDescriptor, ((Number) obj).longValue(), skipDefault);
      }
      else if (obj instanceof Boolean)
      {
        this.writeInt32Field(fieldDescriptor, (Boolean) obj ? 1 : 0, skipDefault);
      }
      else if (obj instanceof byte[])
      {
        final byte[] buffer=(byte[]) obj;
        if (!skipDefault || buffer.length != 0)
        {
          this.writeVarint32((tagOf(fieldDescriptor) << 3) | 2);
          this.writeVarint32(buffer.length);
          this.stream.write(buffer);
        }
      }
      else
      {
        // Encoders are looked up by exact class, so a subclass does not match its parent's entry.
        Encoder encoder=(Encoder) this.objectEncoders.get(obj.getClass());
        if (encoder != null)
        {
          this.writeNested(encoder, fieldDescriptor, obj, skipDefault);
        }
        else
        {
          final ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
          if (valueEncoder != null)
          {
            // The shared value writer is reset for each field, and skipDefault is passed as its
            // nested flag.
            this.valueWriter.valueWritten = false;
            this.valueWriter.field        = fieldDescriptor;
            this.valueWriter.nested       = skipDefault;
            valueEncoder.encode(obj, this.valueWriter);
          }
          else
          {
            // HasNumber and enum ordinals always skip zero, whatever skipDefault says.
            if (obj instanceof HasNumber)
            {
              this.writeInt32Field(
                  fieldDescriptor, ((HasNumber) obj).getNumber(), true);
            }
              else
              {
                if (obj instanceof Enum)
                {
                  this.writeInt32Field(
                      fieldDescriptor, ((Enum) obj).ordinal(), true);
                }
                else
                {
                  encoder =AppSettings.fallbackEncoder;
                  this.writeNested(encoder, fieldDescriptor, obj, skipDefault);
                }
              }
          }
        }
      }
    }
  }

  /**
   * Scrive un oggetto annidato preceduto dalla sua lunghezza, calcolata con una prima codifica.
   */
  public final void writeNested(Encoder encoder, FieldDescriptor2 fieldDescriptor, Object value, boolean skipDefault)
    throws IOException
  {
    long length;
    // The object is encoded twice: first into a counting stream to learn the length prefix, then
    // for real. The encoder must produce the same bytes both times.
    try (final CountingOutputStream countingStream = new CountingOutputStream())
    {
      final OutputStream oldStream = this.stream;
      this.stream = countingStream;

      try
      {
        encoder.encode(value, this);
      }
      finally
      {
        // The stream is restored even if encoding throws.
        this.stream = oldStream;
      }

      length = countingStream.count;
    }

    // With skipDefault, an empty nested object is omitted.
    if (!skipDefault || length != 0L)
    {
      this.writeVarint32((tagOf(fieldDescriptor) << 3) | 2);
      this.writeVarint64(length);
      encoder.encode(value, this);
    }
  }

  /**
   * Scrive un intero in formato varint.
   *
   * @param value  Contenuto del valore
   */
  public final void writeVarint32(int value) throws IOException
  {
    // Each byte holds 7 bits, low group first, with the high bit set when more bytes follow: 300 →
    // 0xAC 0x02. The unsigned shift makes a negative int take 5 bytes.
    while ((value & ~0x7F) != 0L)
    {
      this.stream.write((value & 0x7F) | 0x80);
      value >>>= 7;
    }

    this.stream.write(value & 0x7F);
  }

  /**
   * Scrive un intero lungo in formato varint.
   *
   * @param value  Contenuto del valore
   */
  public final void writeVarint64(long value) throws IOException
  {
    // A negative long always takes 10 bytes.
    while ((value & ~0x7FL) != 0L)
    {
      this.stream.write(((int) value & 0x7F) | 0x80);
      value >>>= 7;
    }

    this.stream.write((int) value & 0x7F);
  }
}
