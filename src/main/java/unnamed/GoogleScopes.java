/*
 * Class loading builds scopeOptions, plus another ApiClientEntry and "profile" and "email" Scope
 * objects that are not kept.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

public abstract class GoogleScopes {

    public static final ApiClientEntry scopeOptions = new ApiClientEntry(0);

    static {
        new ApiClientEntry(1);
        new Scope("profile", 1);
        new Scope("email", 1);
    }

}
