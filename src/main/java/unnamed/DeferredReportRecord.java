/*
 * Mutable report record that supplies name, code and label as its three labels. It records at
 * construction whether the mode was DEFERRED_REPORT_INSERT and can tell whether its recordId
 * equals its parent's seq.
 */
package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorRowMapper;

public final class DeferredReportRecord implements LabelProvider {
    public int recordId;
    public String code;
    public Integer sequence;
    public String label;
    public String name;
    public boolean active;
    public BigDecimal unitCost;
    public BigDecimal totalCost;
    public CursorRowMapper owner;
    public int position;
    public ScheduledReport parent;
    public boolean enabled;
    public Double ratio;
    public boolean flagged;
    public boolean visible = false;
    /**
     * Fixed at construction; any mode other than DEFERRED_REPORT_INSERT, null included, gives
     * false.
     */
    public final boolean insertDeferred;

    public DeferredReportRecord(MesMode mode) {
        this.insertDeferred = (mode == MesMode.DEFERRED_REPORT_INSERT);
    }

    @Override
    public final String getPrimaryLabel() {
        return this.name;
    }

    @Override
    public final String getSecondaryLabel() {
        return this.code;
    }

    @Override
    public final String getTertiaryLabel() {
        return this.label;
    }

    public final boolean isSameAsParent() {
        ScheduledReport parent = this.parent;
        // False without a parent; with recordId 7 and parent.seq 7 it returns true.
        return parent != null && recordId == parent.seq;
    }
}
