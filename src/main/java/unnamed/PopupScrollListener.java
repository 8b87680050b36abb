package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

/**
 * Quando la lista inizia a scorrere al tocco esegue subito il runnable del popup,
 * a meno che il popup non richieda la tastiera.
 */
public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final SpinnerHost host;

    public PopupScrollListener(SpinnerHost g) {
        this.host = g;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        SpinnerHost host = this.host;
        PopupRunnable popupRunnable = host.popupRunnable;
        PopupWindow popupWindow = host.popupWindow;
        if(scrollState == 1) {
            if(popupWindow.getInputMethodMode() != 2 && popupWindow.getContentView() != null) {
                // The pending post is removed first so the runnable does not run a second time
                // from the anchor's queue.
                host.anchorView.removeCallbacks(popupRunnable);
                // 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the runnable runs right away only
                // when the popup may use an input method and has content.
                popupRunnable.run();
            }
        }
    }
}
