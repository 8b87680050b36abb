/*
 * Stateless encoder that writes a TimeWindow's startMs and then its endMs as fields 1 and 2
 * through a FieldEncoderContext. It uses descriptors built once when the class loads.
 */
package unnamed;

import java.io.IOException;

public final class TimeWindowEncoder implements Encoder {
    public static final TimeWindowEncoder INSTANCE = new TimeWindowEncoder();
    public static final FieldDescriptor startMsDescriptor = new FieldDescriptor("startMs", StringUtils2.unmodifiableCopy(StringUtils2.mapOf(ProtoField.class,
            new ProtoFieldValue(1, ProtoIntEncoding.DEFAULT))));
    public static final FieldDescriptor endMsDescriptor = new FieldDescriptor("endMs", StringUtils2.unmodifiableCopy(StringUtils2.mapOf(ProtoField.class,
            new ProtoFieldValue(2, ProtoIntEncoding.DEFAULT))));

    @Override
    public void encode(Object value, Object context) throws IOException {
        // Both casts throw ClassCastException if the caller passes another value or context type.
        TimeWindow timeWindow = (TimeWindow) value;
        FieldEncoderContext encoderContext = (FieldEncoderContext) context;
        encoderContext.add(startMsDescriptor, timeWindow.startMs);
        encoderContext.add(endMsDescriptor, timeWindow.endMs);
    }
}
