/*
 * Shows a barcode generator fragment built from the intent extras plus a rotation flag, with back
 * and rotate buttons and an inactivity logout timer. The timer is set in onCreate from the
 * loginExpirationSeconds extra and reset on each rotate click. If it fires while the activity is
 * resumed, it restarts to the splash screen; otherwise it marks the pending request, and
 * onPostResume performs the restart. Each rotate toggles the flag, swaps the button icon and
 * replaces the fragment with a new one.
 */
package it.mimedex.iriday.barcodegenerator;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import it.mimedex.iriday.BaseActivity2;
import it.mimedex.iriday.mes.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;


import unnamed.BarcodeGeneratorFragment;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.PaddingState;
import unnamed.PendingRequest;
import unnamed.UiUtils;

public class BarcodeGeneratorActivity extends BaseActivity2
        implements View.OnClickListener
{
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
        DebugLog.makeLogTag("BarGenActv");
    }

    /**
     * Each call builds a new fragment from all intent extras plus the current isRotated value, and
     * replace removes the one already in the container.
     */
    public final void showGeneratorFragment()
    {
        generatorFragment = new BarcodeGeneratorFragment(0);
        Bundle extras = getIntent().getExtras();
        extras.putBoolean("isRotated", isRotated);
        generatorFragment.setArguments(extras);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, generatorFragment);
        transaction.commit();
    }

    public final void scheduleLogout()
    {
        // Removing all callbacks first leaves at most one logout pending. A value of 0 disables
        // the timer; for example, 300 seconds fires 300000 ms after now.
        handler.removeCallbacksAndMessages(null);
        if (loginExpirationSeconds.intValue() != 0) {
            Runnable logoutRunnable = () -> {
				BarcodeGeneratorActivity barcodeGeneratorActivity = this;
				if (barcodeGeneratorActivity.resumed) {
					UiUtils.restartToSplash(barcodeGeneratorActivity, null);
				} else {
					// While not resumed, the restart is deferred with a null value until
					// onPostResume.
					barcodeGeneratorActivity.pendingState.pending = true;
					barcodeGeneratorActivity.pendingState.value = null;
				}
            };
            long uptimeMillis = SystemClock.uptimeMillis();
            handler.postAtTime(logoutRunnable, loginExpirationSeconds.intValue() * 1000L + uptimeMillis);
        }
    }

    public final void initLogoutTimer(Bundle savedInstanceState)
    {
        // super.onCreate is invoked here, so onCreate must call this method before anything else.
        super.onCreate(savedInstanceState);
        handler = new Handler();
        loginExpirationSeconds = getIntent().getIntExtra("loginExpirationSeconds", 0);
        scheduleLogout();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        initLogoutTimer(savedInstanceState);
        ColorIds.configureWindow(getWindow());
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // Insets controller implementation for the running API level
        new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(true);
        setContentView(R.layout.activity_barcode_generator);
        findViewById(R.id.backIV).setOnClickListener(this);
        (rotateButton = (ImageView) findViewById(R.id.rotateIV)).setOnClickListener(this);
        showGeneratorFragment();
        if (ColorIds.isEdgeToEdge()) {
            View rootLayout = findViewById(R.id.rootLayout);
            int paddingLeft = rootLayout.getPaddingLeft();
            int paddingTop = rootLayout.getPaddingTop();
            int paddingRight = rootLayout.getPaddingRight();
            int paddingBottom = rootLayout.getPaddingBottom();
            // The root layout's original padding is kept as the base for applying insets.
            PaddingState paddingState = new PaddingState(paddingLeft, paddingTop, paddingRight, paddingBottom, (byte) 0);
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, paddingState);
            ColorIds.requestInsets(rootLayout);
        }
    }


    @Override
    public final void onPause()
    {
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onPostResume()
    {
        super.onPostResume();
        // The flag is set in onPostResume, after the fragments have resumed, so a deferred logout
        // restarts only once the screen is fully active.
        resumed = true;
        PendingRequest state = pendingState;
        if (state.pending) {
            UiUtils.restartToSplash(this, state.value);
        }
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.backIV) {
            onBackPressed();
            return;
        }
        if (id == R.id.rotateIV) {
            // Each rotate click counts as activity and restarts the logout countdown.
            scheduleLogout();
            boolean wasRotated = isRotated;
            isRotated = !wasRotated;
            // When the flag goes from false to true, the right-rotate icon is shown; when it goes
            // back, the left-rotate icon is shown.
            rotateButton.setImageResource(!wasRotated ? R.drawable.ic_rotate_right : R.drawable.ic_rotate_left);
            showGeneratorFragment();
        }
    }

    @Override
    public final void onDestroy()
    {
        // Dropping the pending logout keeps it from firing after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    public boolean resumed;
    public final PendingRequest pendingState;

    public Integer loginExpirationSeconds;

    public boolean isRotated;

    public BarcodeGeneratorFragment generatorFragment;

    public ImageView rotateButton;

    public Handler handler;


    public BarcodeGeneratorActivity()
    {
        this.pendingState = new PendingRequest();
        this.isRotated = false;
    }

}
