/*
 * Accepts exactly one value and writes it through the FieldEncoder, using the valueEncoder field
 * and the nullValue flag, which the caller sets first. A second encode on the same instance throws
 * EncodingError, because valueEncoded is never cleared here.
 */
package unnamed;

import java.io.IOException;

public final class ValueEncoderContextImpl implements ValueSink {
    public final FieldEncoder encoderContext;
    public EncodedField valueEncoder;
    public boolean nullValue = false;
    public boolean valueEncoded = false;

    public ValueEncoderContextImpl(FieldEncoder embeddedEncoderContext) {
        this.encoderContext = embeddedEncoderContext;
    }

    @Override
    public final ValueSink encodeString(String encoded) throws IOException {
        if (this.valueEncoded) {
            throw new EncodingError("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueEncoded = true;
        this.encoderContext.writeString(this.valueEncoder, encoded, this.nullValue);
        return this;
    }

    @Override
    public final ValueSink encodeBoolean(boolean bool) throws IOException {
        if (this.valueEncoded) {
            throw new EncodingError("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueEncoded = true;
        // Booleans are written as integers: true becomes 1 and false becomes 0.
        int i = bool ? 1 : 0;
        this.encoderContext.writeInt(this.valueEncoder, i, this.nullValue);
        return this;
    }
}
