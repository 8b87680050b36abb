/*
 * Handles clicks on a list row that shows an arrow image by toggling a shared flag. The flag is
 * reached through the listener's owner. It is flipped under the flag object's own lock, and the
 * flag's callback then says whether the owner must refresh.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import it.mimedex.iriday.IntentLauncher;
import it.mimedex.iriday.mes.R;

public final class ArrowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View itemView;
    public final ArrowListener listener;
    public final ImageView arrowImage;

    public ArrowViewHolder(View view, ArrowListener listener) {
        super(view);
        this.itemView = view;
        view.setOnClickListener(this);
        this.listener = listener;
        arrowImage = (ImageView) view.findViewById(R.id.arrowIV);
    }

    @Override
    public final void onClick(View view) {
        // The listener must be an IntentLauncher; any other implementation makes this cast throw.
        IntentLauncher launcher = (IntentLauncher) listener;
        ToggleState state = launcher.owner.toggleState;
        boolean changed;
        // flip the shared flag and let the callback decide whether a refresh is needed
        synchronized (state) {
            // XOR with true inverts the stored value in place, so false becomes true and the
            // callback receives the new value.
            boolean value = state.value ^= true;
            changed = ((ToggleCallback) state.callback).onToggle(value);
        }
        // The refresh runs after the synchronized block, so the lock is not held during refresh().
        if (changed) {
            launcher.owner.refresh();
        }
    }
}
