/*
 * Declares per-message-type operations on messages passed as plain Object or GeneratedMessageLite:
 * writing to a MessageWriter, size and initialization checks, merging from the byte range between
 * position and limit, making immutable, instantiation, hashing and equality.
 */
package unnamed;

/**
 * A schema that can be used for message types.
 */
public interface MessageSchema2 {
    public void writeTo(Object message, MessageWriter writer)
            throws OutOfSpaceException;

    public boolean isInitialized(Object message);

    public void mergeFrom(
            Object message,
            byte[] data,
            int position,
            int limit,
            UrlRecord buffer
    );

    public void makeImmutable(Object message);

    public int getSerializedSize(Object message);

    public Object newInstance();

    public int hashMessage(GeneratedMessageLite message);

    public boolean equalMessages(GeneratedMessageLite first, GeneratedMessageLite second);

    public void mergeMessages(GeneratedMessageLite target, GeneratedMessageLite source);
}
