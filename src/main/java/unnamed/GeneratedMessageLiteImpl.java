/*
 * A lite protobuf-style message whose behaviour is reached through the dispatch method d. d looks
 * up its argument in MessageTypeMap.typeIndexMap and returns one of: a new instance, a builder,
 * the message schema, the shared default instance, or a lazily created parser. Class loading
 * creates the default instance and registers it with GeneratedMessageLite, so it exists before any
 * call to d.
 */
package unnamed;

public final class GeneratedMessageLiteImpl extends GeneratedMessageLite {
    private static final GeneratedMessageLiteImpl DEFAULT_INSTANCE;
    private static volatile LiteParser PARSER;

    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;
    private boolean firstFlag;
    private boolean secondFlag;
    private float ratio;

    public static GeneratedMessageLiteImpl getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object d(int methodToInvoke) {
        Object result = null;
        // The table is indexed from zero, hence the minus one. A methodToInvoke of 0 or beyond the
        // table length throws ArrayIndexOutOfBoundsException.
        switch (MessageTypeMap.typeIndexMap[methodToInvoke - 1]) {
            case 1:
                return new GeneratedMessageLiteImpl();
            case 2:
                return new LiteBuilder(4);
            case 3:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ModeEnum.verifier(), "", KindEnum.verifier(), "", StateEnum.verifier(), "", "", ""});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // Double-checked locking on the volatile PARSER field. The fast path reads it once
                // without a lock. The lock and the second check make sure only one
                // DefaultLiteParser is created and published.
                LiteParser _parser = PARSER;
                LiteParser parser;
                if (_parser == null) {
                    synchronized (GeneratedMessageLiteImpl.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultLiteParser();
                            PARSER = parser;
                        }
                    }
                    _parser = parser;
                }
                return _parser;
            case 6:
                // Case 6 returns byte 1, and case 7 falls through to return null.
                result = (byte) 1;
                break;
            case 7:
                break;
            // Any other mapped value goes to CompletionCallback.reportUnexpected; if that call
            // returns, the method yields null.
            default:CompletionCallback.reportUnexpected();
        }
        
        return result;
    }

    static {
        GeneratedMessageLiteImpl instance;
        instance = new GeneratedMessageLiteImpl();
        DEFAULT_INSTANCE = instance;
        // Registration passes the same object stored in DEFAULT_INSTANCE, so both refer to one
        // instance.
        GeneratedMessageLite.registerDefaultInstance(GeneratedMessageLiteImpl.class, instance);
    }
}
