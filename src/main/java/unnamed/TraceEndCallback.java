/*
 * Completion callback that records a failing operation and ends an async trace section. It
 * receives the completion Throwable, which may be null. A TraceException stores its operation into
 * the shared state only if the state still holds -256. When tracing is on and a section name
 * exists, it ends the section using a cookie derived from the token's value.
 */
package unnamed;

import android.os.Build;
import android.os.Trace;

import java.lang.reflect.Method;

public final class TraceEndCallback extends CallbackBase implements ResultCallback {
    public final SynchronizedValue $state;
    public final boolean $tracing;
    public final String sectionName;
    public final TraceToken $token;

    public TraceEndCallback(SynchronizedValue v, boolean z, String str, TraceToken traceToken) {
        super(1);
        this.$state = v;
        this.$tracing = z;
        this.sectionName = str;
        this.$token = traceToken;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        // A null or non-TraceException throwable skips the state update.
        if (th instanceof TraceException) {
            this.$state.host.compareAndSet(-256, ((TraceException) th).operation);
        }
        if (this.$tracing && this.sectionName != null) {
            // The cookie is the token value's hashCode, so the same token value always yields the
            // same cookie.
            int hashCode = this.$token.value.hashCode();
            if (Build.VERSION.SDK_INT >= 29) {
                // API 29 and later use a direct call.
                TraceApi29.endAsyncSection(TraceHelper.sanitize(this.sectionName), hashCode);
            } else {
                String sanitized = TraceHelper.sanitize(this.sectionName);
                // Trace.asyncTraceEnd is not public before API 29, so it is called reflectively.
                try {
                    Method method = TraceHelper.asyncTraceEndMethod;
                    if (method == null) {
                        // The reflective Method is looked up once and cached in TraceHelper, so
                        // later calls skip getMethod.
                        method = Trace.class.getMethod("asyncTraceEnd", long.class, String.class, int.class);
                        TraceHelper.asyncTraceEndMethod = method;
                    }
                    // A null receiver is passed because asyncTraceEnd is static, and it is called
                    // with the shared trace tag.
                    method.invoke(null, TraceHelper.traceTag, sanitized, hashCode);
                } catch (Exception e) {
                    // Any lookup or invocation failure goes to handleException instead of
                    // propagating.
                    TraceHelper.handleException("asyncTraceEnd", e);
                }
            }
        }
        // Returns Completed.INSTANCE whether or not tracing ran.
        return Completed.INSTANCE;
    }
}
