/*
 * Caches one list row's message text view, looked up once by id when the holder is built.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView messageText;

    public MessageViewHolder(View itemView) {
        super(itemView);
        this.messageText = (TextView) itemView.findViewById(R.id.messageTV);
    }
}
