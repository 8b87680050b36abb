package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {

	public final NoteEditor owner;
	
	public FieldTextWatcher(NoteEditor owner) {
		this.owner = owner;
	}
	
	/**
	 * Runs after every edit, including programmatic ones. The change is signalled before the note
	 * text is stored, then the views are refreshed.
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		
		owner.changeNotifier.notifyChanged();
		owner.note.text = s.toString();
		owner.updateViews();
	}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
