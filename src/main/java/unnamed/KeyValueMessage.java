/*
 * Lite message with two string fields, name and value, each setting its own presence bit in
 * bitField0_ when assigned. dynamicMethod dispatches through MessageTypeMap.typeIndexMap to create
 * instances and builders, describe the schema, return the shared default, or hand out the lazily
 * built parser.
 */
package unnamed;

public final class KeyValueMessage extends LiteMessage {
    private static volatile MessageParser PARSER;
    private static final KeyValueMessage DEFAULT_INSTANCE = new KeyValueMessage();
    private String name_ = "";
    private int bitField0_;
    private String value_ = "";

    static {
        registerDefaultInstance(KeyValueMessage.class, DEFAULT_INSTANCE);
    }

    public static KeyValueMessageBuilder newBuilder() {
        // dynamicMethod(5) reads typeIndexMap[4], which is 2, so this returns a new
        // KeyValueMessageBuilder.
        return (KeyValueMessageBuilder) DEFAULT_INSTANCE.dynamicMethod(5);
    }

    public static KeyValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The argument is shifted down by one before lookup. Indices whose map slot stays 0 reach
        // the default branch, and an argument below 1 throws ArrayIndexOutOfBoundsException.
        switch (MessageTypeMap.typeIndexMap[i - 1]) {
            case 1:
                return new KeyValueMessage();
            case 2:
                return new KeyValueMessageBuilder();
            case 3:
                Object[] objArr = {"", "", ""};
                KeyValueMessage keyValueMessage = DEFAULT_INSTANCE;
                return new MessageSchemaInfo(keyValueMessage, "", objArr);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                MessageParser parser = PARSER;
                // Double-checked locking on the volatile PARSER makes every caller share one
                // DefaultMessageParser.
                if (parser == null) {
                    synchronized (KeyValueMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultMessageParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                ErrorHelper.unsupported();
                return null;
        }
    }

    public final void setName(String value) {
        String mName = value;
        // getClass() makes a null name throw NullPointerException before the bit or the field
        // changes.
        mName.getClass();
        // Bit 1 marks name as set; setValue uses bit 2.
        this.bitField0_ |= 1;
        this.name_ = mName;
    }

    public final void setValue(String value) {
        String mValue = value;
        this.bitField0_ |= 2;
        this.value_ = mValue;
    }
}
