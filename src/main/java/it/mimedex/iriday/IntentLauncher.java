/*
 * Starts an intent from the host adapter's activity when at least one activity can handle it;
 * otherwise it shows an attention dialog carrying the given message. Before starting, it marks the
 * host's options as no longer root and clears the options handler's queue.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

import unnamed.AttentionDialogFragment;

public final class IntentLauncher {

    public final WorkDetailsAdapter host;

    public IntentLauncher(WorkDetailsAdapter a) {
        host = a;
    }

    public void startOrWarn(Intent i, String attentionDialogTitle) {
        Activity activity = host.activity;

        PackageManager packageManager = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only handlers that accept the DEFAULT category, which is the
        // set startActivity considers for an implicit intent.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities != null && activities.size()>0;
        if (isIntentSafe) {
            DettagliLavoroActivity.DataFragment o = host.options;
            o.isRoot = false;
            // Passing null removes every pending callback and message posted to this handler
            // before the screen is left.
            o.handler.removeCallbacksAndMessages(null);
            activity.startActivity(i);
        } else {
            AttentionDialogFragment attentionDialogFragment = new AttentionDialogFragment(0);
            Bundle args = new Bundle();
            args.putString("messaggio", attentionDialogTitle);
            attentionDialogFragment.setArguments(args);
            attentionDialogFragment.show(activity.getFragmentManager(), "AttenzioneDialogFragment");
            host.compact = false;
        }
    }
}
