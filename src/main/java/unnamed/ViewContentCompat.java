/*
 * Forwards content-receiving calls to View, translating between compat and platform types:
 * listeners are wrapped in an adapter, and payloads are converted both ways.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.View;

public abstract class ViewContentCompat {

    public static void setOnReceiveContentListener(
            View view,
            String[] mimeTypes,
            OnReceiveContentListener listener) {
        if (listener == null) {
            view.setOnReceiveContentListener(mimeTypes, null);
        } else {
            view.setOnReceiveContentListener(mimeTypes,
                    new OnReceiveContentListenerAdapter(listener));
        }
    }

    public static String[] getReceiveContentMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    public static ContentInfoCompat performReceiveContent(View view,
            ContentInfoCompat payload) {
        ContentInfo platContentInfo = payload.toContentInfo();
        ContentInfo result = view.performReceiveContent(platContentInfo);
        // A null result means the view consumed everything; the identical instance returns the
        // caller's own payload, and any other remainder gets a new wrapper.
        return result == null
                ? null : result == platContentInfo
                ? payload : new ContentInfoCompat(new ContentInfoWrapper(result));
    }
}
