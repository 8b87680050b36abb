/*
 * The adapter inflates one platform single-text row per causal and fills it from the cursor's
 * current row on bind.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/** Causals of a cursor with columns _id, code and description: shows the description, else the code. */
public final class CausalCursorAdapter extends CursorAdapter {

    public CausalCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The root of simple_list_item_1 is the TextView itself, which is why bindView casts the
        // row view directly.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws when the column is missing. A null or empty description
        // falls back to the code, so an empty description with code "R1" shows R1.
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        ((TextView) view).setText(TextUtils.isEmpty(description) ? cursor.getString(cursor.getColumnIndexOrThrow("code")) : description);
    }
}
