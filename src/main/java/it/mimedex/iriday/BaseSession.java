package it.mimedex.iriday;

import android.content.ContentResolver;

/**
 * Base of the per-user session: the logged user, its id and the resolver the loads read through.
 */
public abstract class BaseSession {
    /** Article-stages-only mode: navigation is forced to ARTICLE_STAGES and stage view flags take their forced values. */
    public static boolean articleStages;
    /** Login expiration of the attendance screens, resolved by the last settings load. */
    public static int attendanceLoginExpirationSeconds = 30;

    public UserInfo user;
    public Integer userId;
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();

    /** The id set on this session, else the id of its user (null with neither). */
    public Integer getUserId() {
        if (userId != null) {
            return userId;
        }
        return user != null ? user.id : null;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** Resolves the settings and the main menu choices of the session. */
    public abstract void loadConfiguration();
}
