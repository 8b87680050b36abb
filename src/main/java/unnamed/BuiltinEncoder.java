/*
 * Encoder whose behaviour is fixed by the kind given at construction. Kind 1 writes a Map.Entry as
 * a KEY field and a VALUE field into a FieldEncoderContext, and any other kind throws an
 * EncoderException naming the object's class.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class BuiltinEncoder implements TypeEncoder {
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (kind) {
            case 0:
                throw new EncoderException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1:
                // Kind 1 needs obj to be a Map.Entry and obj2 a FieldEncoderContext, or the casts
                // fail.
                Map.Entry entry = (Map.Entry) obj;
                FieldEncoderContext fi = (FieldEncoderContext) obj2;
                fi.add(EncodingFields.KEY, entry.getKey());
                fi.add(EncodingFields.VALUE, entry.getValue());
                return;
            default:
                throw new EncoderException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }

    public final int kind;

    public BuiltinEncoder(int kind) {
        this.kind = kind;
    }
}
