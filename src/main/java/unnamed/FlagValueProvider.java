/*
 * Binder interface that, after init gets a wrapped object, reads boolean, int, long or string
 * flags by key, each with a default and a source.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface FlagValueProvider extends IInterface {
    void init(IObjectWrapper wrapper);
    boolean getBooleanFlagValue(String key, boolean defaultValue, int source);
    int getIntFlagValue(String key, int defaultValue, int source);
    long getLongFlagValue(String key, long defaultValue, int source);
    String getStringFlagValue(String key, String defaultValue, int source);
}
