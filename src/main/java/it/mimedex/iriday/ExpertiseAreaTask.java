/*
 * Loads the expertise areas allowed by the current session off the main thread, with descriptions
 * in the device locale, and hands them to an ExpertiseAreaDialog. The constructor captures the
 * content resolver and the locale. doInBackground fills results through a raw SQL query, and
 * onPostExecute swaps the list into the dialog model and shows it in place of the progress bar.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Locale;

import unnamed.Expertise;
import unnamed.ItemList;

public final class ExpertiseAreaTask extends AsyncTask<Void, Void, Void>
    {
        public final ExpertiseAreaDialog host;
        public final ItemList results;
        public final ContentResolver resolver;
        public final String locale;

        public ExpertiseAreaTask(final ExpertiseAreaDialog dialog)
        {
            super();
            this.results = new ItemList();
            this.resolver = MyApplication.appContext.getContentResolver();
            // Locale.toString gives forms such as it_IT, which are matched against the Locale
            // column of the descriptions table.
            this.locale = Locale.getDefault().toString();
            this.host = dialog;
        }

        @Override
        public final Void doInBackground(final Void... params) {
            // leading empty entry
            this.results.items.add(0, null);
            Cursor cursor = null;
            // The LEFT JOIN keeps areas that have no description in this locale, giving them a
            // null description; ordering by Code and then _id keeps rows with equal codes in a
            // fixed order.
            final String query = "SELECT  _ea._id AS _expertiseAreaId , _ea.Code AS _expertiseAreaCode , _de.Description AS _expertiseAreaDescription FROM tExpertiseAreas _ea LEFT JOIN tExpertiseAreaDescriptions _de ON _ea._id = _de._id AND _de.Locale = '" + this.locale + "' WHERE _ea._id IN " + DbUtils.formatIntList((HashSet) this.host.listener.owner.activity.session.expertiseAreaIds) + " ORDER BY _ea.Code, _ea._id";
            try {
                cursor = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), (String[])null, query, (String[])null, (String)null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final Expertise article = new Expertise();
                        // The entry is added before its fields are set; the list holds the same
                        // object, so the filled values still appear.
                        this.results.items.add(article);
                        article.id = cursor.getInt(cursor.getColumnIndex("_expertiseAreaId"));
                        article.code = cursor.getString(cursor.getColumnIndex("_expertiseAreaCode"));
                        article.description = cursor.getString(cursor.getColumnIndex("_expertiseAreaDescription"));
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        
        @Override
        public final void onPostExecute(final Void result) {
            final ExpertiseAreaDialog dialog = this.host;
            dialog.model.areas = this.results;
            dialog.selectionChanged = true;
            dialog.adapter.d();
            // selectionChanged was just set to true, so the progress bar becomes GONE (8) and the
            // list VISIBLE (0).
            dialog.progressBar.setVisibility(dialog.selectionChanged ? 8 : 0);
            final RecyclerView recyclerView = dialog.recyclerView;
            int visibility;
            if (dialog.selectionChanged) {
                visibility = 0;
            }
            else {
                visibility = 8;
            }
            recyclerView.setVisibility(visibility);
        }
    }
