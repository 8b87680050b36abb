/*
 * Singleton encoder that writes a StorageMetrics object's metrics as one field named
 * storageMetrics. Its descriptor, built once in the static block, carries a ProtoField annotation.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class StorageMetricsEncoder implements Encoder {

    @Override
    public final void encode(Object object, Object context) throws IOException {
        StorageMetrics metrics = (StorageMetrics) object;
        FieldEncoderContext encoderContext = (FieldEncoderContext) context;
        encoderContext.add(STORAGE_METRICS_DESCRIPTOR, metrics.metrics);
    }

    public static final StorageMetricsEncoder INSTANCE = new StorageMetricsEncoder();

    public static final FieldDescriptor STORAGE_METRICS_DESCRIPTOR;

    static {
        Class<ProtoField> annotationType = ProtoField.class;
        // The annotation is built from 1 and EncodingStrategy.DEFAULT and keyed by its annotation
        // type in the map handed to the descriptor.
        FieldAnnotation fieldAnnotation = new FieldAnnotation(1, EncodingStrategy.DEFAULT);
        HashMap annotations = SqlStatementRunner.mapOf(annotationType, fieldAnnotation);
        FieldDescriptor descriptor = new FieldDescriptor("storageMetrics", SqlStatementRunner.copyOf(annotations));
        STORAGE_METRICS_DESCRIPTOR = descriptor;
    }
}
