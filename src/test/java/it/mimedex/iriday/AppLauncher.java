/*
 * Drives a full start of the app under Robolectric: it builds the splash activity with the
 * package's launch intent, runs the main looper for about five seconds, prints the visible texts
 * of the current screen, then builds whichever activity that screen started and repeats. A system
 * property, when set, is written into the auth preferences before the first screen is built, so
 * the app talks to that server. Permission requests are answered as granted and the same screen is
 * read again. The walk ends after ten rounds, or as soon as a screen has started nothing.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;

/**
 * The host's part of a start, under Robolectric: starts the manifest's launcher activity, runs the main
 * looper and prints what each screen shows, following the activities the app starts. Not a test: run
 * it as the README says, with the server address in -Diriday.server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String server = System.getProperty("iriday.server");
        // Without the property the stored preferences are left untouched.
        if (server != null) {
            context.getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit()
                    .putString("apiUrl", server).putBoolean("isapiUrlCustom", true).commit();
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // The cap of ten rounds ends the walk even if screens keep starting activities or
        // permission requests keep coming.
        for (int screen = 0; screen < 10 && activity != null; screen++) {
            // Fifty idles with 100 ms sleeps give background threads about five seconds of wall
            // time to post their results to the main looper before the screen is read.
            for (int i = 0; i < 50; i++) {
                Shadows.shadowOf(getMainLooper()).idle();
                Thread.sleep(100);
            }
            print(activity);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // A started intent without a component is taken to be the permission request.
            if (next.getComponent() == null) {
                // The permission request: the host answers as a user who grants them.
                ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
                Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                System.out.println("   [granted: " + String.join(", ", asked.requestedPermissions) + "]");
                // A new int array is all zeros, which is PERMISSION_GRANTED, matching the grant
                // just made on the shadow application; the continue then idles and prints this
                // same activity again.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            activity = controller.setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A view that is not visible is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
