package unnamed;

import java.util.HashSet;

/**
 * The expertise areas of a session's user: whose areas apply (none, all of the company's, the
 * user's own), their ids and the area the user selected.
 */
public final class ExpertiseSelection {
    public AccountType accountType = AccountType.NONE;
    public final HashSet<Integer> expertiseAreaIds = new HashSet<>();
    public Expertise expertise;
    public boolean expertiseSelected;

    /**
     * The areas lists are filtered on, null for no filter: the selected area when there is a
     * choice, the user's own areas, or nothing when the company's (or no) areas apply.
     */
    public HashSet<Integer> get() {
        if (accountType == AccountType.NONE) {
            return null;
        }
        if (expertise != null && expertiseAreaIds.size() != 1) {
            HashSet<Integer> selected = new HashSet<>();
            selected.add(expertise.id);
            return selected;
        }
        if (accountType == AccountType.USER) {
            return new HashSet<>(expertiseAreaIds);
        }
        return null;
    }
}
