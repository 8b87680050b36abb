/*
 * Mutable data holder for one task; attachments, comments and tags start as empty lists, and only
 * attachments may be reassigned.
 */
package unnamed;

import java.util.ArrayList;

public final class Task {
    public String title, description, owner, notes, status;
    public Long startDate, endDate;
    public Integer stageNumber;
    public int priority;
    public ArrayList attachments = new ArrayList<>();
    public final ArrayList comments = new ArrayList<>();
    public final ArrayList tags = new ArrayList<>();
}
