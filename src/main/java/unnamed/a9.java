/*
 * Encodes a wh by writing its fields a, b, c and d to an rr0 under four field descriptors. The
 * static block builds each descriptor from a name and a map keyed by jx0.class. That map holds a
 * b8 result whose b is set to 1, 2, 3 or 4, matching the write order in a.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class a9 implements qr0 {
    public static final a9 INSTANCE;

    public static final z10 WINDOW;
    public static final z10 LOG_SOURCE_METRICS;
    public static final z10 GLOBAL_METRICS;
    public static final z10 APP_NAMESPACE;

    @Override
    public final void a(Object obj, Object toEncode) throws IOException {
        // The arguments must be a wh and an rr0; anything else throws ClassCastException before
        // any field is written.
        wh objCast = (wh)obj;
        rr0 objectEncoderCtx = (rr0)toEncode;

        objectEncoderCtx.a(WINDOW, objCast.a);
        objectEncoderCtx.a(LOG_SOURCE_METRICS, objCast.b);
        objectEncoderCtx.a(GLOBAL_METRICS, objCast.c);
        objectEncoderCtx.a(APP_NAMESPACE, objCast.d);
    }

    static {
        INSTANCE = new a9();

        b8 annotationBuilder = b8.c();
        annotationBuilder.b = 1;

        HashMap annotations = rs0.u(jx0.class, annotationBuilder.b());
        WINDOW = new z10("window", rs0.v(annotations));

        b8 annotationBuilder1 = b8.c();
        annotationBuilder1.b = 2;

        HashMap annotations1 = rs0.u(jx0.class, annotationBuilder1.b());
        LOG_SOURCE_METRICS = new z10("logSourceMetrics", rs0.v(annotations1));

        b8 annotationBuilder2 = b8.c();
        annotationBuilder2.b = 3;

        HashMap annotations2 = rs0.u(jx0.class, annotationBuilder2.b());
        GLOBAL_METRICS = new z10("globalMetrics", rs0.v(annotations2));

        b8 annotationBuilder3 = b8.c();
        annotationBuilder3.b = 4;

        HashMap annotations3 = rs0.u(jx0.class, annotationBuilder3.b());
        APP_NAMESPACE = new z10("appNamespace", rs0.v(annotations3));
    }
}
