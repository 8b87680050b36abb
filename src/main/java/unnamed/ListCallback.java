package unnamed;

import android.widget.CompoundButton;

/** Check listener of a checkbox list row: marks the row's AttributeChoice (the button's tag) selected or not. */
public final class ListCallback implements CompoundButton.OnCheckedChangeListener {
    public final byte kind;

    public ListCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ((AttributeChoice) button.getTag()).isSelected = checked;
    }
}
