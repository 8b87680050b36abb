/*
 * When run, finishes whatever activity the given headless fragment is attached to at that moment,
 * and does nothing if the fragment has no activity.
 */
package it.mimedex.iriday.barcode;

import android.app.Fragment;

public final class FinishActivityRunnable implements Runnable
{
    public final BarcodeCameraActivity.BarcodeHeadlessFragment fragment;


    @Override
    public final void run()
    {
        Fragment fragment = this.fragment;
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }


    public FinishActivityRunnable(BarcodeCameraActivity.BarcodeHeadlessFragment fragment) {this.fragment = fragment;}
}
