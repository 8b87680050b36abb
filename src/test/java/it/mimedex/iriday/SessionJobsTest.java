package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.mimedex.iriday.mes.R;
import unnamed.PasswordEntryDialogFragment;

/** Local settings, crash screen, change log. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    @Test
    public void advancedSettingsNeedTheirPassword() {
        LocalSettingsActivity activity = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SetMainFragment main = (SetMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(main.findPreference("boundMachine"));

        main.onPreferenceClick(main.findPreference("advancedSettingsOpen"));
        shadowOf(Looper.getMainLooper()).idle();
        PasswordEntryDialogFragment dialog = (PasswordEntryDialogFragment) activity.getFragmentManager().findFragmentByTag("PasswordEntryDialogFragment");
        dialog.passwordEditText.setText("not the password");
        dialog.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.passwordEditText.getError());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SetMainFragment);
    }

    @Test
    public void crashScreenRestartsFromTheSplash() {
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class).setup().get();
        activity.findViewById(R.id.okButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("it.mimedex.iriday.SplashScreenActivity", next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeLogListsBothFilesNewestFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeLogDialogFragment dialog = new ChangeLogDialogFragment();
        dialog.show(host.getFragmentManager(), "ChangeLog");
        shadowOf(Looper.getMainLooper()).idle();
        ChangeLogAdapter adapter = (ChangeLogAdapter) dialog.changeLogView.getAdapter();
        // title, 6.11.0 with two changes, 6.10.0 with one change
        assertEquals(6, adapter.getItemCount());
        assertEquals("6.11.0", adapter.items.get(1).version);
        assertEquals("6.10.0", adapter.items.get(4).version);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(dialog.changeLogView, adapter.getItemViewType(2));
        adapter.bindViewHolder(holder, 2);
        assertEquals("Maven build with Robolectric tests", ((TextView) holder.itemView.findViewById(R.id.contentTV)).getText().toString());
    }
}
