package unnamed;

import it.mimedex.iriday.mes.R;

/** The label shown beside an event's custom id in the history lists. */
public final class CustomIdLabels {
    public static int getLabelRes() {
        return R.string.dettagli_custom_id_label;
    }
}
