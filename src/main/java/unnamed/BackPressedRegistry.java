/*
 * Holds a volatile back-press callback and a copy-on-write set of registrations, both public and
 * shared.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class BackPressedRegistry {
    public volatile androidx.activity.a runOnBack;
    public final CopyOnWriteArraySet mRegistered = new CopyOnWriteArraySet();
}
