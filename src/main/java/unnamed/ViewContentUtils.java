/*
 * Static bridges between the ContentInfoCompat wrapper and the platform View calls for receiving
 * content.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ViewContentUtils {
    public static String[] getMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }
    
    public static ContentInfoCompat receiveContent(View view, ContentInfoCompat payload) {
        // requireNonNull throws NullPointerException when the wrapper holds no platform
        // ContentInfo.
        ContentInfo platPayload = Objects.requireNonNull(payload.impl.getContentInfo());
        ContentInfo result = view.performReceiveContent(platPayload);
        if (result == null) {
            return null;
        } else {
            // Null from the view means it consumed everything. The same object back means nothing
            // was consumed, so the caller's own wrapper is returned, and a different object gets a
            // new wrapper.
            return result == platPayload ? payload : new ContentInfoCompat(new ContentInfoWrapper(result));
        }
    }
}
