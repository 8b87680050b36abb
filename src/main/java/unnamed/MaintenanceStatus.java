package unnamed;

import androidx.core.content.ContextCompat;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

/**
 * State of a maintenance deadline, worst first: not computable, due, close to due, fine. A
 * maintenance, its item and the whole list take the worst state of their parts.
 */
public enum MaintenanceStatus {
    UNDEFINED(R.color.grigio),
    EXPIRED(R.color.rosso),
    ALERT(R.color.arancione),
    OK(R.color.verde);

    public final int colorResId;

    MaintenanceStatus(int colorResId) {
        this.colorResId = colorResId;
    }

    public int getColor() {
        return ContextCompat.getColor(MyApplication.appContext, colorResId);
    }

    public static MaintenanceStatus worst(MaintenanceStatus a, MaintenanceStatus b) {
        return a.ordinal() <= b.ordinal() ? a : b;
    }
}
