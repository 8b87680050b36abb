/*
 * Mutable report record with title, code and summary as its three labels. It owns an entry list
 * and a tag set, and records whether it was made in DEFERRED_REPORT_INSERT mode.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.CursorRowMapper;

public final class ScheduledReport implements LabelProvider {
    public int seq;
    public String code;
    public String title;
    public boolean flagged;
    public BigDecimal unitCost;
    public BigDecimal totalCost;
    public CursorRowMapper owner;
    public Integer position;
    public String summary;
    public int count;
    public Long startTime;
    public Long endTime;
    public Double ratio;
    public boolean marked;
    public Double weight;
    /**
     * Both collections are created per instance and are final, so the references never change,
     * though their contents can.
     */
    public final ArrayList entries = new ArrayList<>();
    public final HashSet tags = new HashSet<>();
    public boolean closed = false;
    public final boolean insertDeferred;

    public ScheduledReport(MesMode mesMode) {
        // Any mode other than DEFERRED_REPORT_INSERT, null included, leaves insertDeferred false.
        this.insertDeferred = mesMode == MesMode.DEFERRED_REPORT_INSERT;
    }

    @Override
    public final String getPrimaryLabel() {
        return this.title;
    }

    @Override
    public final String getSecondaryLabel() {
        return this.code;
    }

    @Override
    public final String getTertiaryLabel() {
        return this.summary;
    }
}
