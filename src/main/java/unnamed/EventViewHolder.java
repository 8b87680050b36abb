/*
 * Holds the views of one event row in a RecyclerView list. Every child view is found once in the
 * constructor and kept in a final field, so binding a row repeats no findViewById searches. Most
 * values come as a TableRow plus the TextView inside it, which lets a caller hide a whole
 * label-and-value row or just set its text. Besides the lookups, the constructor does two things:
 * it fixes the custom-id label text and wires the edit icon's click listener.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class EventViewHolder extends RecyclerView.ViewHolder {
    public final TableRow componentRow;
    public final TextView componentView;
    public final TableRow causalRow;
    public final TextView causalView;
    public final TableRow quantityRow;
    public final TextView quantityView;
    public final TableRow operatorRow;
    public final TextView operatorLabel;
    public final TextView operatorView;
    public final TableRow machineRow;
    public final TextView machineView;
    public final TextView eventTypeView;
    public final TextView timestampView;
    public final ImageView iconView;
    public final View itemView;
    public final TextView notesView;
    public final TableRow customIdRow;
    public final TextView customIdView;
    public final TableRow deferredSupervisedRow;
    public final ImageView editIcon;
    public final View equipmentsView;
    public final View completionRequestView;
    public final LinearLayout equipmentsLayout;
    public final View groupLayout;
    public final TextView groupCodeView;

    /**
     * customIdLabel goes to TextView.setText(int), so it must be a string resource id, not literal
     * text. An unknown id throws Resources.NotFoundException.
     */
    public EventViewHolder(View itemView, View.OnClickListener listener, int customIdLabel) {
        super(itemView);
        // This class declares its own itemView field, which shadows the one the superclass
        // constructor assigns. Both refer to the same view.
        this.itemView = itemView;
        // Each cast assumes the layout's widget type and fails with ClassCastException otherwise.
        // An id missing from the layout leaves its field null.
        this.iconView = (ImageView)itemView.findViewById(R.id.iconaIV);
        this.timestampView = (TextView)itemView.findViewById(R.id.timestampTV);
        this.eventTypeView = (TextView)itemView.findViewById(R.id.tipoEventoTV);
        this.operatorRow = (TableRow)itemView.findViewById(R.id.operatoreTR);
        this.operatorLabel = (TextView)itemView.findViewById(R.id.operatoreLabelTV);
        this.operatorView = (TextView)itemView.findViewById(R.id.operatoreTV);
        this.machineRow = (TableRow)itemView.findViewById(R.id.macchinaTR);
        this.machineView = (TextView)itemView.findViewById(R.id.macchinaTV);
        this.causalRow = (TableRow)itemView.findViewById(R.id.causalTR);
        this.causalView = (TextView)itemView.findViewById(R.id.causalTV);
        this.quantityRow = (TableRow)itemView.findViewById(R.id.quantityTR);
        this.quantityView = (TextView)itemView.findViewById(R.id.quantityTV);
        this.componentRow = (TableRow)itemView.findViewById(R.id.componentTR);
        this.componentView = (TextView)itemView.findViewById(R.id.componentTV);
        this.notesView = (TextView)itemView.findViewById(R.id.notesTV);
        this.customIdRow = (TableRow)itemView.findViewById(R.id.customIdTR);
        // The label view is not kept in a field; its text is set once here and never changes. If
        // the layout lacks this id, setText throws a NullPointerException.
        TextView t = (TextView)itemView.findViewById(R.id.customIdLabelTV);
        t.setText(customIdLabel);
        this.customIdView = (TextView)itemView.findViewById(R.id.customIdTV);
        this.deferredSupervisedRow = (TableRow)itemView.findViewById(R.id.isDeferredSupervisedTR);
        // Only the edit icon gets the listener, so taps elsewhere on the row never reach it. A
        // missing edit icon makes this line throw.
        this.editIcon = (ImageView)itemView.findViewById(R.id.editIV);
        this.editIcon.setOnClickListener(listener);
        this.equipmentsView = itemView.findViewById(R.id.equipmentsView);
        this.equipmentsLayout = (LinearLayout)itemView.findViewById(R.id.equipmentsLayout);
        this.completionRequestView = itemView.findViewById(R.id.completionRequestIV);
        this.groupLayout = itemView.findViewById(R.id.groupLayout);
        this.groupCodeView = (TextView)itemView.findViewById(R.id.groupCodeTV);
    }
}
