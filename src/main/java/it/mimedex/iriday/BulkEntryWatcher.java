/*
 * Watches an input of ShipmentsCheckDocumentFragment. Before each edit it sets the host's
 * resetFilter flag. After each edit it reschedules the host controller's expiry and reloads the
 * host's rows.
 */
package it.mimedex.iriday;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.preference.PreferenceManager;

import java.util.Objects;

public final class BulkEntryWatcher implements TextWatcher {
	public final ShipmentsCheckDocumentFragment host;

	public BulkEntryWatcher(ShipmentsCheckDocumentFragment host) {
		this.host = host;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		boolean isBulkEntry = false;
		// A single typed character always clears resetFilter. An insert of more than one character
		// sets it from the bulk-entry preference, which defaults to true when the key is absent.
		if (after > 1) {
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
			Objects.requireNonNull(defaultSharedPreferences);
			isBulkEntry = defaultSharedPreferences.getBoolean("generalSettingsInputBulkEntryDetectionEnabled", true);
		}
		host.resetFilter = isBulkEntry;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		ShipmentsCheckDocumentFragment host = this.host;
		host.controller.scheduleExpiry();
		host.reloadRows();
	}
}
