/*
 * Runnable that closes the activity hosting the given headless fragment, doing nothing once the
 * fragment has no activity.
 */
package it.mimedex.iriday.barcode;

public final class FinishActivityTask implements Runnable {

    public final BarcodeCameraActivity.BarcodeHeadlessFragment fragment;

    public FinishActivityTask(BarcodeCameraActivity.BarcodeHeadlessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // getActivity() is null when the fragment is detached, so the null check skips finishing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
