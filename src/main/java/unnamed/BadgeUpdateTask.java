/*
 * Looks up a badge off the UI thread and hands the result to a PIN prompt fragment. doInBackground
 * builds a BadgeQuery filtered on the Badge column when badgeMode is true, or on BadgeHw
 * otherwise, stamps it with TimeSync time and keeps it in the badgeSaver field. onPostExecute then
 * runs on the UI thread, marks the fragment loaded, copies that query into the fragment's session
 * and notifies the hosting PinActivity.
 */
package unnamed;

import android.os.AsyncTask;

import it.mimedex.iriday.BadgeQuery;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.PinActivity;

public final class BadgeUpdateTask extends AsyncTask<String, Void, Void>
{
    public final String badgeValue;
    public final boolean badgeMode;
    public final PinPromptFragment fragment;
    public BadgeQuery badgeSaver;

    public BadgeUpdateTask(PinPromptFragment f, boolean idUtenteMode, String value)
    {
        badgeMode = idUtenteMode;
        badgeValue = value;
        fragment = f;
    }

    @Override
    public final Void doInBackground(String... params)
    {
        long timestamp = TimeSync.getTime();
        BadgeQuery badgeSaver = new BadgeQuery();
        // Quotes are doubled so the value stays inside the SQL literal
        String escapedValue = String.valueOf(badgeValue).replace("'", "''");
        if (badgeMode) badgeSaver.setFilter("Badge = '" + escapedValue + "'");
        else badgeSaver.setFilter("BadgeHw = '" + escapedValue + "'");
        badgeSaver.setTimestamp(timestamp);
        this.badgeSaver = badgeSaver;
        // The 400 ms pause happens only when the query already holds a response and badge mode is
        // on; otherwise the task finishes at once.
        if (badgeSaver.response != null && badgeMode)
        {
            // Short pause before finishing
            try
            {
                Object dialogBuilder = fragment.session.dialogBuilder;
                Thread.sleep(400);
            }
            catch (InterruptedException ee)
            {
                ErrorLogger.saveException(ee, true);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void param)
    {
        fragment.loading = false;
        fragment.loaded = true;
        fragment.badgeMode = badgeMode;
        fragment.session.copyFrom(badgeSaver);
        // getActivity is null once the fragment is detached, so the callback is skipped then
        // instead of failing the cast.
        if (fragment.getActivity() != null) ((PinActivity) fragment.getActivity()).onBadgeLookupDone();
    }
}
