/*
 * Identifies a Preference by its class name, layout resource and widget layout resource, so
 * preferences with the same three values compare equal.
 */
package unnamed;

import android.text.TextUtils;

import androidx.preference.Preference;

public final class PreferenceKey {
    public final String className;
    public final int primaryId;
    public final int secondaryId;

    public PreferenceKey(Preference preference) {
        this.className = preference.getClass().getName();
        this.primaryId = preference.getLayoutResource();
        this.secondaryId = preference.getWidgetLayoutResource();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof PreferenceKey) {
            PreferenceKey preferenceKey = (PreferenceKey) obj;
            // All three fields must match, so equal keys always produce equal hash codes below.
            if (this.primaryId == preferenceKey.primaryId && this.secondaryId == preferenceKey.secondaryId && TextUtils.equals(this.className, preferenceKey.className)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the ids as ((527 + primaryId) * 31 + secondaryId) * 31, then adds the class
        // name hash. For primaryId 1 and secondaryId 2: (528 * 31 + 2) * 31 = 16370 * 31 = 507470.
        return this.className.hashCode() + ((((527 + this.primaryId) * 31) + this.secondaryId) * 31);
    }
}
