/*
 * Loads a thumbnail bitmap off the UI thread, stores it in the work details data, then asks
 * DettagliLavoroActivity to redraw the affected tabs. The constructors fix the kind of load:
 * taskType 1 for a component item found by numeric id, 3 for a document found by string key.
 * doInBackground picks the loader by taskType. onPostExecute writes the bitmap and rotation, plus
 * the path for documents, into each matching holder or item, then refreshes DATI and, if a
 * component item was updated, COMPONENTI.
 */
package it.mimedex.iriday;

import unnamed.BitmapLoader;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import unnamed.ComponentHolder;
import unnamed.DocumentItem;
import unnamed.ImageFormat;
import unnamed.ItemOwner;

public final class LoadThumbnailTask
        extends AsyncTask<Void, Void, Bitmap>
{
    public final DettagliLavoroActivity.WorkDetailsData fragment;
    /**
     * Only key-based tasks set this, from the document's file type; id-based loads never read it.
     */
    public boolean isImage = false;

    /**
     * 1 means lookup by itemId, 3 by key; doInBackground and onPostExecute both switch on it.
     */
    public final int taskType;

    public int itemId;
    public String key;

    public final String filePath;
    public final int rotation;

    // costruttore per un elemento identificato da id
    public LoadThumbnailTask(final DettagliLavoroActivity.WorkDetailsData fragment, int itemId, final String filePath, final int rotation)
    {
        super();

        this.fragment = fragment;
        isImage = false;

        this.taskType = 1;

        this.itemId = itemId;

        this.filePath = filePath;
        this.rotation = rotation;
    }

    // costruttore per un documento identificato da chiave
    public LoadThumbnailTask(final DettagliLavoroActivity.WorkDetailsData fragment, final String key, final String filePath, final int rotation)
    {
        super();

        this.fragment = fragment;
        isImage = false;

        this.taskType = 3;

        this.key = key;

        this.filePath = filePath;
        this.rotation = rotation;

        // The file type is checked when the task is created, so doInBackground only reads the
        // flag. If the key has no DocumentItem, isImage stays false and no bitmap is loaded.
        DocumentItem workSpecTab3Item = (DocumentItem) fragment.itemsByKey.get(key);
        if(workSpecTab3Item != null) {
            isImage = ImageFormat.isImage(workSpecTab3Item.fileType);
        }
    }

    @Override
    public final Bitmap doInBackground(Void... params)
    {
        final String filePath = this.filePath;

        switch(taskType)
        {
            case 1:
                return DettagliLavoroActivity.WorkDetailsData.loadBitmap(filePath);

            case 3:
                if(isImage) {
                    // The sizes are passed as the dimension resource ids for the document icon.
                    return BitmapLoader.load(filePath, R.dimen.dettagli_lavoro_fragment_document_icon_width,
                            R.dimen.dettagli_lavoro_fragment_document_icon_height);
                }else{
                    return null;
                }
        }

        // Any other taskType loads nothing.
        return null;
    }

    @Override
    public final void onPostExecute(final Bitmap bitmap)
    {
        // The first flag triggers a DATI refresh and the second a COMPONENTI refresh.
        boolean viewsUpdated1 = false;
        boolean viewsUpdated2 = false;

        final int rotation = this.rotation;
        final DettagliLavoroActivity.WorkDetailsData fragment = this.fragment;

        switch(taskType)
        {
            case 1:
                ComponentHolder viewHolder11 = (ComponentHolder) fragment.state.currentComponent;
                ComponentHolder viewHolder12 = (ComponentHolder) fragment.state.lastComponent;
                final int selectedComponentItemId = viewHolder12.itemId; // memorizzo l'id del componente selezionato in modo da non doverlo riprendere
                final int itemId = this.itemId;

                // se l'item è l'ultimo selezionato nella lista componenti aggiorno la relativa view
                if(itemId == selectedComponentItemId)
                {
                    viewHolder12.rotation = rotation;
                    viewHolder12.bitmap = bitmap;

                    viewsUpdated1 = true;
                }

                // se c'è un componente selezionato nella lista componenti e l'item è lo stesso aggiorno la relativa view
                if(itemId == viewHolder11.itemId.intValue())
                {
                    viewHolder11.rotation = rotation;
                    viewHolder11.bitmap = bitmap;

                    viewsUpdated1 = true;
                }

                // Separately from the two holders, the item stored under this id is updated; only
                // this path also refreshes COMPONENTI.
                ItemOwner workSpecTab1Item = (ItemOwner) fragment.itemsById.get(itemId);
                if(workSpecTab1Item != null) {
                    workSpecTab1Item.rotation = rotation;
                    workSpecTab1Item.bitmap = bitmap;
                    viewsUpdated1 = true;
                    viewsUpdated2 = true;
                }

                break;

            case 3:
                // The document entry also records the file path, and its bitmap is overwritten
                // even when it is null for a non-image file.
                DocumentItem workSpecTab3Item = (DocumentItem) fragment.itemsByKey.get(key);
                if(workSpecTab3Item != null) {
                    workSpecTab3Item.rotation = rotation;
                    workSpecTab3Item.bitmap = bitmap;
                    workSpecTab3Item.filePath = filePath;
                    viewsUpdated1 = true;
                }
                break;
        }

        // When the fragment is detached, getActivity is null: the data above is still updated, but
        // no tab refreshes.
        if(fragment.getActivity() != null) {
            if(viewsUpdated1) {
                ((DettagliLavoroActivity) fragment.getActivity()).refreshTab(DettagliLavoroActivity.DetailsTab.DATI);
            }

            if(viewsUpdated2) {
                ((DettagliLavoroActivity) fragment.getActivity()).refreshTab(DettagliLavoroActivity.DetailsTab.COMPONENTI);
            }
        }
    }
}
