/*
 * Returns the same Context, fixed at construction, from every get() call, as a javax.inject
 * Provider.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextProvider implements Provider {
    public final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }

    @Override
    public Object get() {
        return this.context;
    }
}
