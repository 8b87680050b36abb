/*
 * Shared singleton that forwards an extension id to SdkExtensions.getExtensionVersion and returns
 * the result.
 */
package unnamed;

import android.os.ext.SdkExtensions;

public final class SdkExtensionsHelper {
    public static final SdkExtensionsHelper instance = new SdkExtensionsHelper();

    public final int getExtensionVersion(int extensionId) {
        return SdkExtensions.getExtensionVersion(extensionId);
    }
}
