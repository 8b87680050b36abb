package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {

	public final NoteEditor owner;
	
	public FieldTextWatcher(NoteEditor owner) {
		this.owner = owner;
	}
	
	/**
	 * Runs after every edit, including programmatic ones. The note text is stored and the views
	 * are refreshed before the change is signalled.
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		
		owner.note.text = s.toString();
		owner.updateViews();
		owner.changeNotifier.notifyChanged();
	}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
