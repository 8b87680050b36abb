/*
 * Protobuf-lite message holding a state code and four millisecond values for start, end, elapsed
 * and paused time. A static default instance is registered when the class loads. dynamicMethod
 * answers the runtime's requests for new instances, builders, schema info, the default instance
 * and a lazily created parser. Each setter sets its field's bit in bitField0 to record presence.
 */
package unnamed;

public final class TimingRecord extends GeneratedMessageLite {
    private static final TimingRecord DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    /**
     * Presence bits: 2 for start, 4 for end, 8 for elapsed and 16 for paused; no setter here sets
     * bit 1.
     */
    private int bitField0;
    private int stateCode;
    private long startMillis;
    private long endMillis;
    private long elapsedMillis;
    private long pausedMillis;

    static {
        TimingRecord defaultInstance = new TimingRecord();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(TimingRecord.class, defaultInstance);
    }

    public static DefaultConfig newBuilder() {
        return (DefaultConfig) DEFAULT_INSTANCE.dynamicMethod(5);
    }

    public static TimingRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The request number is first translated through MessageTypeMap.typeIndexMap, so the case
        // labels are mapped values, not the raw argument.
        switch (MessageTypeMap.typeIndexMap[i - 1]) {
            case 1:
                return new TimingRecord();
            case 2:
                return new DefaultConfig();
            case 3:
                Object[] objects = {"", "", MessageInfoHelper.getInfo(), "", "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE,"", objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // Double-checked locking on the volatile PARSER, so concurrent first calls store
                // only one parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (TimingRecord.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                // Byte 1 reports the message as initialized.
                return (byte) 1;
            case 7:
                return null;
            default:
                CompletionCallback.unreachable();
        }
        return null;
    }

    public final void setStartMillis(long j) {
        this.bitField0 |= 2;
        this.startMillis = j;
    }

    public final void setEndMillis(long j) {
        this.bitField0 |= 4;
        this.endMillis = j;
    }

    public final void setElapsedMillis(long j) {
        this.bitField0 |= 8;
        this.elapsedMillis = j;
    }

    public final void setPausedMillis(long j) {
        this.bitField0 |= 16;
        this.pausedMillis = j;
    }
}
