package it.mimedex.iriday;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities: an AppCompat activity.
 */
public abstract class BaseActivity2 extends AppCompatActivity {
}
