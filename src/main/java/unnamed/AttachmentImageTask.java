package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.mimedex.iriday.TicketFragment;
import it.mimedex.iriday.mes.R;

/**
 * After a ticket document's file has been transferred, loads its image (path) as the document's
 * preview off the UI thread and redraws the document's row of the ticket form.
 */
public final class AttachmentImageTask extends AsyncTask<Void, Void, Bitmap> {
    public final TicketFragment fragment;
    public final String syncKey;
    public final String path;

    public AttachmentImageTask(TicketFragment fragment, String syncKey, String path) {
        this.fragment = fragment;
        this.syncKey = syncKey;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapLoader.load(path, R.dimen.ticket_fragment_document_image_width, R.dimen.ticket_fragment_document_image_height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        TicketLookups lookups = fragment.ticketData.lookups;
        UserAttendanceData document = lookups.documentsByKey.get(syncKey);
        if (document == null) return;
        document.photo = bitmap;
        document.departmentName = path;
        if (lookups.documentsTitlePosition != null) {
            fragment.adapter.notifyItemChanged(lookups.documentsTitlePosition + document.attendanceId);
        }
    }
}
