package unnamed;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

/**
 * The search of a DialogLauncher: asks its source for the text in the background, then shows the
 * results (the empty view when there are none).
 */
public final class SearchTask extends AsyncTask<Void, Void, ArrayList> {
    public final DialogLauncher dialog;
    public final String text;

    public SearchTask(DialogLauncher dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    protected void onPreExecute() {
        dialog.searchPending = true;
        dialog.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return dialog.listener.onSearch(text);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        dialog.searchPending = false;
        dialog.listener.items = result;
        dialog.progressBar.setVisibility(View.GONE);
        dialog.emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        dialog.adapter.notifyDataSetChanged();
    }
}
