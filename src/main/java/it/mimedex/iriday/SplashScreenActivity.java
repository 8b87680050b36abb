/*
 * Splash screen with fromLauncher and skipAnimation both set to false.
 */
package it.mimedex.iriday;

public class SplashScreenActivity extends SplashBaseActivity {

    public SplashScreenActivity() {
        fromLauncher = false;
        skipAnimation = false;
    }
}
