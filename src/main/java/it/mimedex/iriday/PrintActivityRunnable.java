/*
 * Calls printOnPrinter(null) on the PrintActivity hosting the print headless fragment, and does
 * nothing if the fragment has no activity when run.
 */
package it.mimedex.iriday;

public final class PrintActivityRunnable implements Runnable {
    public final PrintActivity.PrintHeadlessFragment printState;

    public PrintActivityRunnable(PrintActivity.PrintHeadlessFragment fragment) {
        printState = fragment;
    }

    @Override
    public void run() {
        if (printState.getActivity() != null) {
            ((PrintActivity) printState.getActivity()).printOnPrinter(null);
        }
    }
}
