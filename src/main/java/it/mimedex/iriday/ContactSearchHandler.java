/*
 * Looks up contacts by name through the app's content provider and stores a picked contact in the
 * ticket draft held by the presenter, then asks the presenter to redraw the contact row. Both
 * public methods are BaseEntity overrides, so callers reach them through that type.
 */
package it.mimedex.iriday;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.BaseEntity;
import unnamed.ContactItem;
import unnamed.FieldTag;
import unnamed.FieldViewHolder;
import unnamed.TicketDraft;
import unnamed.TicketRowKind;

public final class ContactSearchHandler extends BaseEntity {
    public final FieldViewHolder presenter;

    public ContactSearchHandler(FieldViewHolder presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public final ArrayList searchContacts(String textToSearch) {
        ArrayList contacts = new ArrayList();
        String sql;
        if (!TextUtils.isEmpty(textToSearch)) {
            // The search text goes through DbUtils.buildLikePattern before being appended to the
            // SQL; an empty or null text lists all contacts.
            sql = "SELECT _id, Name FROM tContacts WHERE Name LIKE ".concat(DbUtils.buildLikePattern(textToSearch, false));
        } else {
            sql = "SELECT _id, Name FROM tContacts";
        }
        // The ORDER BY is appended after either branch, so filtered and unfiltered results are
        // both sorted by name.
        sql += " ORDER BY Name";

        Cursor cursor = null;
        try {
            // The whole SQL string goes in as the selection of a raw-query URI, with no projection
            // or selection arguments.
            cursor = MyApplication.appContext.getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactItem contact = new ContactItem();
                    // The item is added before its fields are set; the list holds that same
                    // object, so the filled values appear in the result.
                    contacts.add(contact);
                    contact.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("Name"));
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    @Override
    public final void onContactSelected(Object contact) {
        // Any object that is not a ContactItem throws ClassCastException here; the CONTACT tag
        // tells updateRow which row to refresh.
        ContactItem contact_ = (ContactItem) contact;
        ((TicketDraft) presenter.formState.draft).contact = contact_;
        ((FieldViewHolder) presenter).updateRow(new FieldTag(TicketRowKind.CONTACT));
    }
}
