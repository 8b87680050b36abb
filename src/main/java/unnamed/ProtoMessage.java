/*
 * Message type with no declared fields that registers its single default instance with
 * GeneratedMessageLite at class load. dynamicMethod dispatches on an operation code, translated
 * through IKeyEventMethod.typeIndexMap, to the matching result.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageLite {
    private static final ProtoMessage DEFAULT_INSTANCE;

    private ProtoList unknownFields = ProtoArrayList.EMPTY;

    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        Object result;
        MessageParser parser;
        // The mapped values give: 1 a new instance, 2 a builder, 3 message info built on the
        // default instance, 4 the default instance, 5 the shared parser, 6 the byte 1, 7 null. Any
        // other value is reported as unsupported.
        switch (IKeyEventMethod.typeIndexMap[methodToInvoke - 1]) {
            case 1:
                return new ProtoMessage();
            case 2:
                result = new MessageBuilder(2);
                return result;
            case 3:
                result = new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", LiteMessage.class});
                return result;
            case 4:
                result = DEFAULT_INSTANCE;
                return result;
            case 5:
                parser = PROTOBUF_PROTO_MESSAGE;
                // Double-checked locking: the volatile field is read again under the class lock,
                // so only one parser is created even when threads race.
                if (parser == null) {
                    synchronized (ProtoMessage.class) {
                        parser = PROTOBUF_PROTO_MESSAGE;
                        if (parser == null) {
                            parser = new DefaultMessageParser();
                            PROTOBUF_PROTO_MESSAGE = (MessageParser) parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                CompletionCallback.unsupported();
                return null;
        }
    }

    private static volatile MessageParser PROTOBUF_PROTO_MESSAGE;
}
