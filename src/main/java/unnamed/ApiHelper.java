/*
 * Gathers static helpers that cast an Object to a platform type, read a Configuration field and
 * throw exceptions whose messages are built by plain concatenation. Instances carry only an API
 * level, and provide passes the selection straight to TransportRegistrar.a. The helpers keep no
 * state and need no call order.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.res.Configuration;
import android.graphics.drawable.VectorDrawable;
import android.view.WindowInsets;

import com.google.firebase.datatransport.TransportRegistrar;

public final class ApiHelper implements ComponentProvider, SharedCallback {
    /**
     * Five shared instances for levels 5 to 9; the constructor is public, so other levels can
     * still be made.
     */
    public static final ApiHelper LEVEL_5 = new ApiHelper(5);
    public static final ApiHelper LEVEL_6 = new ApiHelper(6);
    public static final ApiHelper LEVEL_7 = new ApiHelper(7);
    public static final ApiHelper LEVEL_8 = new ApiHelper(8);
    public static final ApiHelper LEVEL_9 = new ApiHelper(9);
    public final int apiLevel;

    public ApiHelper(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public static int getFontWeightAdjustment(Configuration configuration) {
        return configuration.fontWeightAdjustment;
    }

    /**
     * A wrong type throws ClassCastException, while null passes through the cast and comes back as
     * null; the three casts below behave the same way.
     */
    public static JobInfo asJobInfo(Object object) {
        return (JobInfo) object;
    }

    public static JobScheduler asJobScheduler(Object object) {
        return (JobScheduler) object;
    }

    public static VectorDrawable asVectorDrawable(Object object) {
        return (VectorDrawable) object;
    }

    public static WindowInsets asWindowInsets(Object object) {
        return (WindowInsets) object;
    }

    public static Class getWindowInsetsClass() {
        return WindowInsets.class;
    }

    public static void throwClassCastException() {
        throw new ClassCastException();
    }

    @Override
    public Object provide(ChildrenSelection selection) {
        return TransportRegistrar.a(selection);
    }

    /**
     * Never returns normally; message and qualifier are joined with no separator, so "Bad " and 3
     * give "Bad 3".
     */
    public static void throwUnsupported(Object qualifier, String message) {
        throw new UnsupportedOperationException(new StringBuilder(message).append(qualifier).toString());
    }

    /**
     * The four parts are appended with no separators, so prefix "E", code 4, "a" and "b" give the
     * message "E4ab".
     */
    public static void throwWithArgs(String prefix, int code, Object qualifier, Object typeId) {
        String message = new StringBuilder(prefix).append(code).append(qualifier).append(typeId).toString();
        throw new IllegalStateMessageException(message);
    }

    public static void throwIllegalStateWithArgs(String prefix, Object firstType, Object firstTypeId, Object secondType, Object secondTypeId) {
        String message = new StringBuilder(prefix).append(firstType).append(firstTypeId).append(secondType).append(secondTypeId).toString();
        throw new IllegalStateException(message);
    }
}
