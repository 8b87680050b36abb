package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.ActualActivityItem;

/** The activities of one kind on a machine: single stages (first) and stage groups (second). */
public final class ActivityList {
    public final ArrayList<ActivityEntry> first = new ArrayList<>();
    public final ArrayList<ActivityEntry> second = new ArrayList<>();

    public void add(ActivityEntry entry) {
        (entry.isGroup ? second : first).add(entry);
    }

    public boolean isEmpty() {
        return first.isEmpty() && second.isEmpty();
    }

    /** The stages and groups of the activities. */
    public HashSet<GroupKey> getActivityIds() {
        HashSet<GroupKey> keys = new HashSet<>();
        for (ActivityEntry entry : first) keys.add(entry.getKey());
        for (ActivityEntry entry : second) keys.add(entry.getKey());
        return keys;
    }

    public HashSet<ActualActivityItem> getDetails() {
        HashSet<ActualActivityItem> items = new HashSet<>();
        for (ActivityEntry entry : first) items.add(entry.getDetails());
        for (ActivityEntry entry : second) items.add(entry.getDetails());
        return items;
    }
}
