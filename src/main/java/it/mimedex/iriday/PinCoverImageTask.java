/*
 * Picks the image for a PIN keypad dialog's logo from the single document row whose TableName is
 * PinCover, on a background thread. doInBackground fills missing target dimensions, reads that
 * row's state, MIME type, timestamp and path, and decides between decoding the file and falling
 * back to the built-in logo. onPostExecute then updates fragment.logoView and the cached PinCover
 * in fragment.pinState, and sets fragment.coverLoaded. The volatile fields carry the background
 * results to the main thread.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import it.mimedex.iriday.mes.R;

import unnamed.BitmapLoader;
import unnamed.PinCover;
import unnamed.ImageFiles;
import unnamed.PinKeypadDialogFragment;
import unnamed.ViewInflater;

public final class PinCoverImageTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the target size (pinValidator), the cached cover (pinState), the logo view and the
     * coverLoaded flag that both phases read or write.
     */
    public final PinKeypadDialogFragment fragment;
    public volatile int stateId;
    public volatile Bitmap bitmap;
    public volatile long documentTimestamp;

    public PinCoverImageTask(final PinKeypadDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(final Void... voids) {

        // With no pinValidator nothing is queried. onPostExecute still runs with no bitmap and
        // takes the default-logo branch.
        if (fragment.pinValidator == null)
            return null;

        // A zero dimension is filled from the display, and from 800 pixels if the display also
        // reports zero. The result is written back into fragment.pinValidator, so later runs reuse
        // it.
        if (fragment.pinValidator.width == 0 || fragment.pinValidator.height == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (fragment.pinValidator.width == 0)
                fragment.pinValidator.width = displayMetrics.widthPixels;
            if (fragment.pinValidator.height == 0)
                fragment.pinValidator.height = displayMetrics.heightPixels;
            if (fragment.pinValidator.width == 0)
                fragment.pinValidator.width = 800;
            if (fragment.pinValidator.height == 0)
                fragment.pinValidator.height = 800;
        }

        final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
        final String[] projection = {
                "Path",
                "FileMime",
                "StateId",
                "DocumentTimestamp"
        };
        // The limit parameter asks the provider for at most one row, and only the first row is
        // read anyway.
        final Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.DOCUMENTS.getUri(), "limit", "1");
        Cursor cursor = null;
        String path = null;
        try {
            cursor = contentResolver.query(
                    uri,
                    projection,
                    "TableName = 'PinCover'",
                    null,
                    null

            );
            // With no matching row, path stays null and the task ends with no bitmap.
            if (cursor != null && cursor.moveToNext()) {
                stateId = cursor.getInt(cursor.getColumnIndex("StateId"));
                boolean setDefaultImage = false;
                // States 1, 5 and 6 may use the file, while states 2 and 3 force the default. Any
                // other state leaves path null without the early return, so onPostExecute still
                // runs with no bitmap.
                switch (stateId) {
                    case 1:
                    case 5:
                    case 6: {
                        // A non-image MIME type sets neither path nor setDefaultImage, so the task
                        // ends with no bitmap.
                        if (ImageFiles.isImage(cursor.getString(cursor.getColumnIndex("FileMime")))) {
                            documentTimestamp = cursor.getLong(cursor.getColumnIndex("DocumentTimestamp"));
                            // pinState.stateId holds the timestamp of the image last shown
                            // (onPostExecute writes it), or 0 for the default logo. The file is
                            // decoded only when the document is newer. For example, a stored 0
                            // lets any positive timestamp through, while an equal timestamp takes
                            // the default path.
                            if (documentTimestamp > fragment.pinState.stateId) {
                                path = cursor.getString(cursor.getColumnIndex("Path"));
                            }
                            else {
                                setDefaultImage = true;
                            }
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        setDefaultImage = true;
                        break;
                    }
                }
                if (setDefaultImage) {
                    // When a cover was already applied, cancel(false) makes AsyncTask call
                    // onCancelled instead of onPostExecute, so the logo view is left as it is. On
                    // the first run coverLoaded is false, and onPostExecute applies the default
                    // logo.
                    if (fragment.coverLoaded)
                        cancel(false);
                    return null;
                }
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        if (path != null) {
            try {
                // Decoding is bounded by the target width and height filled above. On failure the
                // exception is logged and bitmap stays null, which leads to the default branch.
                bitmap = BitmapLoader.decode(path, fragment.pinValidator.width, fragment.pinValidator.height);
            }
            catch (Exception e) {
                ErrorLogger.saveException(e, true);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Void aVoid) {
        // A bitmap loaded for state 1, 5 or 6 is shown. Without a bitmap the default branch is
        // taken.
        if (bitmap != null) {
            fragment.logoView.setImageBitmap(bitmap);
            final PinCover cover = fragment.pinState;
            cover.bitmap = bitmap;
            // The document timestamp is stored here so the next run's comparison can skip an
            // unchanged file.
            cover.stateId = documentTimestamp;
            cover.useDefaultLogo = false;
        }
        else {
            // The default logo is applied only when it is not already showing, which avoids
            // resetting the resource and the cached state each time.
            if (!fragment.pinState.useDefaultLogo) {
                fragment.logoView.setImageResource(R.drawable.pin_keypad_logo_iride_progetti);
                final PinCover cover = fragment.pinState;
                cover.bitmap = null;
                cover.stateId = 0L;
                cover.useDefaultLogo = true;
            }
        }
        // Set after either branch, so later runs that choose the default can cancel instead of
        // touching the view.
        fragment.coverLoaded = true;
    }
}
