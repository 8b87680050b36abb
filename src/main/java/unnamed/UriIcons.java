package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

/**
 * A static helper for using Icon and its methods.
 */
public abstract class UriIcons {
	/**
	 * Builds an adaptive icon from a content URI.
	 */
	public static Icon createIcon(Uri uri) {
		return Icon.createWithAdaptiveBitmapContentUri(uri);
	}
}
