package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static WorkRequestBuilder newBuilder() {
        WorkRequestBuilder builder = new WorkRequestBuilder('\u0000', 2);
        Priority defaultPriority = Priority.DEFAULT;
        if (defaultPriority != null) {
            builder.priority = defaultPriority;
            return builder;
        }
        CompletionCallback.reportNull("Null priority");
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext other = (TransportContext) obj;
            if (backendName.equals(other.backendName) && Arrays.equals(extras, other.extras) && priority.equals(other.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ((backendName.hashCode() ^ 1000003) * 1000003 ^ Arrays.hashCode(extras)) * 1000003 ^ priority.hashCode();
    }

    @Override
    public String toString() {
        byte[] extras = this.extras;
        String encodedExtras = extras == null ? "" : Base64.encodeToString(extras, Base64.NO_WRAP);
        return StringUtils2.appendAndBuild(new StringBuilder("TransportContext(").append(backendName).append(", ").append(priority).append(", "), encodedExtras, ")");
    }
}
