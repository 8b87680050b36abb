/*
 * Schema for a message type whose equality, hashing and merging look only at the unknown field
 * set. Parsing from bytes walks the top-level tags. Length-delimited fields are stored as unknown
 * entries and other fields are skipped. Message-set style group items, each a type id plus a
 * payload, are unpacked into unknown entries keyed by that id. The input must be used up exactly.
 */
package unnamed;

public final class MessageSchema implements Schema {
    public final UnknownFieldSchema unknownFieldSchema;
    public final ExtensionSchema extensionSchema;
    public final MessageInfo defaultInstance;

    public MessageSchema(UnknownFieldSchema unknownFieldSchema, ExtensionSchema extensionSchema,
            MessageInfo messageInfo) {
        this.unknownFieldSchema = unknownFieldSchema;
        extensionSchema.getClass();
        this.extensionSchema = extensionSchema;
        this.defaultInstance = messageInfo;
    }

    @Override
    public final Object newInstance() {
        // New instances come from the builder returned by the default instance's dynamicMethod(5),
        // via buildPartial.
        return ((ProtoBuilder) ((GeneratedMessage) this.defaultInstance).dynamicMethod(5)).buildPartial();
    }

    @Override
    public final boolean isEqualTo(GeneratedMessage dy, GeneratedMessage dy2) {
        this.unknownFieldSchema.getClass();
        // Only unknown fields are compared; the getClass() call on unknownFieldSchema acts as a
        // null check.
        if (!dy.unknownFields.equals(dy2.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCodeOf(GeneratedMessage dy) {
        this.unknownFieldSchema.getClass();
        return dy.unknownFields.hashCode();
    }

    @Override
    public final void mergeFrom(GeneratedMessage dy, GeneratedMessage dy2) {
        SchemaUtil.merge(this.unknownFieldSchema, dy, dy2);
    }

    @Override
    public final void mergeFromStream(Object obj, byte[] bArr, int i, int i2, UrlRecord urlRecord) throws InvalidMessageException {
        GeneratedMessage dy = (GeneratedMessage) obj;
        UnknownFieldSet unknownFieldSet = dy.unknownFields;
        // The shared EMPTY set is replaced by a fresh set before any write, so the shared set is
        // never changed.
        if (unknownFieldSet == UnknownFieldSet.EMPTY) {
            unknownFieldSet = UnknownFieldSet.create();
            dy.unknownFields = unknownFieldSet;
        }
        while (i < i2) {
            i = CommonUtils.readVarint(bArr, i, urlRecord);
            int tag = urlRecord.code;
            // 11 opens a message-set item group; any other tag is kept as an unknown field
            if (tag != 11) {
                // Wire type 2 (length-delimited) fields are kept as unknown entries; any other
                // wire type is skipped.
                if ((tag & 7) == 2) {
                    i = CommonUtils.readBytesField(tag, bArr, i, i2, unknownFieldSet, urlRecord);
                    continue;
                }
                i = CommonUtils.skipField(tag, bArr, i, i2, urlRecord);
                continue;
            }
            // Item fields may come in any order, so the type id and payload are gathered first and
            // stored only after the item ends.
            int typeId = 0;
            ByteSequence byteSequence = null;
            while (i < i2) {
                i = CommonUtils.readVarint(bArr, i, urlRecord);
                int itemTag = urlRecord.code;
                // Inside an item, field 2 as a varint is the type id and field 3 as
                // length-delimited is the payload; any other field is skipped.
                int fieldNumber = itemTag >>> 3;
                int wireType = itemTag & 7;
                if (fieldNumber != 2) {
                    if (fieldNumber == 3 && wireType == 2) {
                        i = CommonUtils.readMessage(bArr, i, urlRecord);
                        byteSequence = (ByteSequence) urlRecord.url;
                        continue;
                    }
                } else if (wireType == 0) {
                    i = CommonUtils.readVarint(bArr, i, urlRecord);
                    typeId = urlRecord.code;
                    continue;
                }
                // Tag 12 is field 1 with wire type 4 (1 << 3 | 4), the end-group marker that
                // closes the item opened by tag 11 (1 << 3 | 3).
                if (itemTag == 12) {
                    break;
                }
                i = CommonUtils.skipField(itemTag, bArr, i, i2, urlRecord);
            }
            // A payload is stored under tag (typeId << 3) | 2; for example, type id 5 gives 42. An
            // item without a payload is dropped, and a missing type id stays 0.
            if (byteSequence != null) {
                unknownFieldSet.addEntry(typeId << 3 | 2, byteSequence);
            }
        }
        // Parsing must stop exactly at i2; ending anywhere else throws InvalidMessageException.
        if (i != i2) {
            throw InvalidMessageException.create();
        }
    }

    @Override
    public final void makeImmutable(Object obj) {
        this.unknownFieldSchema.getClass();
        ((GeneratedMessage) obj).unknownFields.mutable = false;
        this.extensionSchema.getClass();
        Failures.fail(obj);
        throw null;
    }

    @Override
    public final boolean isInitialized(Object message) {
        this.extensionSchema.getClass();
        Failures.fail(message);
        throw null;
    }
}
