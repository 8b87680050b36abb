/*
 * Wraps a Context so that getResources and getAssets go through a TintedResources. wrapContext
 * returns the context unchanged if it is already a wrapper, if its resources are already
 * TintedResources, or if the API level is 21 or above. On older levels it reuses a cached wrapper
 * for the same base context or creates one. The cache is a static list of weak references guarded
 * by wrapperLock, so wrappers that are no longer used can be garbage-collected.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ThemedContextWrapper extends ContextWrapper {
    /**
     * Created on first use inside the lock, and read or changed only while holding wrapperLock.
     */
    public static ArrayList wrapperCache;
    public final TintedResources resources;
    public static final Object wrapperLock = new Object();

    public ThemedContextWrapper(Context context) {
        super(context);
        // TintedResources is built from this wrapper and the base context's own Resources.
        this.resources = new TintedResources(this, context.getResources());
    }

    public static Context wrapContext(Context context) {
        boolean z = false;
        if (!(context instanceof ThemedContextWrapper) && !(context.getResources() instanceof TintedResources)) {
            context.getResources();
            // Both checks together leave z true only on API 20 and below.
            if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT <= 20) {
                z = true;
            }
            if (z) {
                // The lock covers pruning, lookup and insertion, so other callers never see the
                // shared list half changed.
                synchronized (wrapperLock) {
                    ArrayList arrayList = wrapperCache;
                    if (arrayList == null) {
                        wrapperCache = new ArrayList();
                    } else {
                        // Drop cache entries whose wrapper has been collected.
                        int size = arrayList.size() - 1;
                        // The walk goes from the end toward index 0, so removing an entry never
                        // shifts an index that has not been visited yet.
                        while (true) {
                            boolean z2 = true;
                            if (size < 0) {
                                break;
                            }
                            WeakReference weakReference = (WeakReference) wrapperCache.get(size);
                            if (weakReference != null && weakReference.get() != null) {
                                z2 = false;
                            }
                            if (z2) {
                                wrapperCache.remove(size);
                            }
                            size--;
                        }
                        // A match is by identity of the base context, checked from the newest
                        // entry back.
                        for (int size2 = wrapperCache.size() - 1; size2 >= 0; size2--) {
                            WeakReference weakReference = (WeakReference) wrapperCache.get(size2);
                            ThemedContextWrapper themedContextWrapper = weakReference != null ? (ThemedContextWrapper) weakReference.get() : null;
                            if (themedContextWrapper != null && themedContextWrapper.getBaseContext() == context) {
                                return themedContextWrapper;
                            }
                        }
                    }
                    // On a cache miss the new wrapper is stored only through a WeakReference, so
                    // the cache alone does not keep it alive.
                    ThemedContextWrapper themedContextWrapper2 = new ThemedContextWrapper(context);
                    wrapperCache.add(new WeakReference(themedContextWrapper2));
                    return themedContextWrapper2;
                }
            }
            // On API 21 and above the context is returned unwrapped.
            return context;
        }
        return context;
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public final AssetManager getAssets() {
        // Assets come from the TintedResources, so they match what getResources returns.
        return this.resources.getAssets();
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public final Resources getResources() {
        return this.resources;
    }
}
