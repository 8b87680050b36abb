/*
 * Lite protocol-buffer message with a flag, a count and three nested state messages, whose
 * presence is tracked in a bit field. One default instance is created and registered when the
 * class loads. d(int) handles the generated-message operations: new instance, builder, schema
 * info, default instance, parser and initialization byte. newBuilder calls d(5) and casts the
 * result to a builder.
 */
package unnamed;

public final class SettingsProto extends GeneratedMessageLite {
    private int bitField;
    private boolean flag;
    private int count;
    private StateAProto stateA;
    private StateBProto stateB;
    private StateCProto stateC;
    private static final SettingsProto DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;

    static {
        SettingsProto settingsProto = new SettingsProto();
        DEFAULT_INSTANCE = settingsProto;
        GeneratedMessageLite.registerDefaultInstance(SettingsProto.class, settingsProto);
    }

    public static SettingsProtoBuilder newBuilder() {
        return (SettingsProtoBuilder) DEFAULT_INSTANCE.d(5);
    }

    public static SettingsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // unnamed.GeneratedMessageLite
    public final Object d(int i) {
        MessageParser parser;
        // Looks up index i - 1, so an argument of 0, or one beyond the map's length, throws
        // ArrayIndexOutOfBoundsException before the switch; mapped values outside 1 to 7 go to
        // ProtoChecks.failUnsupported.
        switch (MessageTypeMap.typeIndexMap[i - 1]) {
            case 1:
                return new SettingsProto();
            case 2:
                return new SettingsProtoBuilder();
            case 3:
                Object[] objArr = {"", "", "", "", "", ""};
                SettingsProto settingsProto = DEFAULT_INSTANCE;
                return new MessageSchemaInfo(settingsProto, "", objArr);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                MessageParser currentParser = PARSER;
                // The volatile field is read once without a lock and again while holding the class
                // lock, so concurrent first callers end up sharing one parser.
                if (currentParser == null) {
                    synchronized (SettingsProto.class) {
                        MessageParser lockedParser = PARSER;
                        parser = lockedParser;
                        if (lockedParser == null) {
                            MessageParser newParser = new DefaultParser();
                            PARSER = newParser;
                            parser = newParser;
                        }
                    }
                    return parser;
                }
                return currentParser;
            case 6:
                // Returns the byte 1 for this operation without checking any fields.
                return (byte) 1;
            case 7:
                return null;
            default:
                ProtoChecks.failUnsupported();
                return null;
        }
    }

    public final void setStateC(StateCProto stateCProto) {
        this.stateC = stateCProto;
        // Sets bit 4 to record that stateC is present and leaves the other presence bits
        // unchanged.
        this.bitField |= 4;
    }
}
