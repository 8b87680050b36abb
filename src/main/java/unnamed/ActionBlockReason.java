/*
 * Lists the reasons an action on a machine detail can be blocked, each tied to a string resource
 * for its message. buildFromArticeStage gathers every reason that applies from an article stage,
 * its stage state, two flags and an optional set of integer ids. It returns them as a set.
 * buildMessage then turns any collection of reasons into a single bulleted text for display,
 * resolving each message through the given Context.
 */
package unnamed;

import android.content.Context;

import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.mes.R;

import java.util.Collection;
import java.util.HashSet;

public enum ActionBlockReason {
    USER_ROLES(R.string.machine_detail_action_blocked_user_roles),
    SCHEDULATION(R.string.machine_detail_action_blocked_schedulation),
    TARGET(R.string.machine_detail_action_blocked_target),
    TARGET_USER(R.string.machine_detail_action_blocked_target_user),
    TARGET_MACHINE(R.string.machine_detail_action_blocked_target_machine),
    PRODUCTION_ORDER_PLANNED_START_DATE(R.string.machine_detail_action_blocked_planned_start_date),
    SEQUENCE(R.string.machine_detail_action_blocked_sequence),
    NOT_REOPENABLE(R.string.machine_detail_action_blocked_not_reopenable),
    MAX_USER_NR(R.string.machine_detail_action_blocked_max_user_nr),
    MAX_MACHINE_NR(R.string.machine_detail_action_blocked_max_machine_nr),
    SELECTED_MACHINE_UNAVAILABLE(R.string.machine_detail_action_blocked_machine_unavailable),
    SELECTED_MACHINE_NEEDS_SUPERVISOR(R.string.machine_detail_action_blocked_machine_needs_supervisor),
    SELECTED_MACHINE_EXCLUSIVE(R.string.machine_detail_action_blocked_machine_exclusive),
    SELECTED_MACHINE_OPERATING_SUPERVISED_SAME_ARTICLE_STAGE_BY_ANOTHER_USER(R.string.machine_detail_action_blocked_machine_operating_on_same_articlestage),
    SELECTED_MACHINE_PAIRED_TO_OTHER_USER(R.string.machine_detail_action_blocked_machine_paired_to_other_user),
    USER_PAIRED_TO_OTHER_MACHINE(R.string.machine_detail_action_blocked_machine_another_paired_to_user),
    USER_DEFERRED_MODE(R.string.machine_detail_action_blocked_user_defereed_mode),
    USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE(R.string.machine_detail_action_blocked_user_experise_area_incompatible_with_stage),
    USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_MACHINE(R.string.machine_detail_action_blocked_user_experise_area_incompatible_with_machine);
    
    /**
     * String resource id shown for this reason; getMessage resolves it against a Context.
     */
    private int messageResId;

    ActionBlockReason(int messageResId) {
        this.messageResId = messageResId;
    }

    /**
     * Maps each filter to the reason of the same name and adds it to the set. A null collection
     * adds nothing. Only eleven filter values have a case; any other filter is skipped, so reasons
     * such as MAX_USER_NR or SELECTED_MACHINE_EXCLUSIVE never come from here. Duplicate filters
     * add one entry, since the target is a set.
     */
    private static void addFromArticeStageFilters(HashSet<ActionBlockReason> hashSet, Collection<ArticleStageFilter> collection) {
        if (collection != null) {
            for (ArticleStageFilter filter : collection) {
                switch (filter) {
                    case USER_ROLES:
                        hashSet.add(USER_ROLES);
                        break;
                    case SCHEDULATION:
                        hashSet.add(SCHEDULATION);
                        break;
                    case TARGET:
                        hashSet.add(TARGET);
                        break;
                    case TARGET_USER:
                        hashSet.add(TARGET_USER);
                        break;
                    case TARGET_MACHINE:
                        hashSet.add(TARGET_MACHINE);
                        break;
                    case PRODUCTION_ORDER_PLANNED_START_DATE:
                        hashSet.add(PRODUCTION_ORDER_PLANNED_START_DATE);
                        break;
                    case SEQUENCE:
                        hashSet.add(SEQUENCE);
                        break;
                    case NOT_REOPENABLE:
                        hashSet.add(NOT_REOPENABLE);
                        break;
                    case SELECTED_MACHINE_PAIRED_TO_OTHER_USER:
                        hashSet.add(SELECTED_MACHINE_PAIRED_TO_OTHER_USER);
                        break;
                    case USER_PAIRED_TO_OTHER_MACHINE:
                        hashSet.add(USER_PAIRED_TO_OTHER_MACHINE);
                        break;
                    case USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE:
                        hashSet.add(USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a fresh set on each call, so the result never holds duplicates and has no defined
     * order. z and z2 choose which checks run: z2 adds USER_DEFERRED_MODE, and z switches between
     * the supervisor/same-stage checks (false) and the max-user check (true).
     */
    public static HashSet<ActionBlockReason> buildFromArticeStage(ArticleStage articleStage, StageState blockingInfo, boolean z, boolean z2, HashSet<Integer> hashSet) {
        HashSet<ActionBlockReason> hashSet2 = new HashSet<>();
        // The expertise check is skipped when either the id set or the stage state's
        // expertiseAreaId is null. Example: ids {3, 5} with area 7 adds
        // USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_MACHINE; with area 5 it adds nothing.
        if (hashSet != null && blockingInfo.expertiseAreaId != null && !hashSet.contains(blockingInfo.expertiseAreaId)) {
            hashSet2.add(USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_MACHINE);
        }
        if (z2) {
            hashSet2.add(USER_DEFERRED_MODE);
        }
        addFromArticeStageFilters(hashSet2, articleStage.selectedIds);
        // Needing supervision blocks only when z is false.
        if (!z && blockingInfo.needsSupervision) {
            hashSet2.add(SELECTED_MACHINE_NEEDS_SUPERVISOR);
        }
        if (blockingInfo.unavailable != null) {
            hashSet2.add(SELECTED_MACHINE_UNAVAILABLE);
        }
        // Only the status of the first entry in machineStates is examined.
        MachineStatus2 machineStatus = articleStage.machineStates.get(0).status;
        // Either full-machines status maps to MAX_MACHINE_NR. BUSY_EXCLUSIVE maps to
        // SELECTED_MACHINE_EXCLUSIVE. Every other status adds nothing.
        switch (machineStatus) {
            case FREE_FULL_MACHINES:
            case BUSY_FULL_MACHINES:
                hashSet2.add(MAX_MACHINE_NR);
                break;
            case BUSY_EXCLUSIVE:
                hashSet2.add(SELECTED_MACHINE_EXCLUSIVE);
                break;
            default:
                break;
        }
        // The user-count limit is checked only when z is true, stageType is 1 and the stage has no
        // supervision. Either of the two listed start states then adds MAX_USER_NR.
        if (z && articleStage.stageType == 1 && !articleStage.hasSupervision) {
            JoinStatus startStatus = articleStage.startState;
            if (startStatus == JoinStatus.NOT_STARTABLE_MAX_USERS_NR || startStatus == JoinStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE) {
                hashSet2.add(MAX_USER_NR);
            }
        }
        // The entry for this machine is treated as a HashSet, and more than one element blocks.
        // Example: a set of size 2 adds the reason, size 1 or a missing entry does not.
        if (!z && articleStage.byMachine.get(blockingInfo.machineId) != null && ((HashSet) articleStage.byMachine.get(blockingInfo.machineId)).size() > 1) {
            hashSet2.add(SELECTED_MACHINE_OPERATING_SUPERVISED_SAME_ARTICLE_STAGE_BY_ANOTHER_USER);
        }
        return hashSet2;
    }

    /**
     * Builds one string with a bullet, a space and the message for each reason, in the iterable's
     * order. Example with reasons A and B: bullet + " " + A, two line separators, bullet + " " +
     * B. An empty iterable yields "".
     */
    public static String buildMessage(Context context, Iterable<ActionBlockReason> iterable) {
        StringBuilder sb = new StringBuilder();
        String string = context.getString(R.string.bullet);
        // Marks the first entry so separators go only between entries, never before the first or
        // after the last.
        boolean z = true;
        for (ActionBlockReason actionBlockReason : iterable) {
            if (z) {
                z = false;
            } else {
                sb.append(FormatConstants.LINE_SEPARATOR);
                sb.append(FormatConstants.LINE_SEPARATOR);
            }
            sb.append(string);
            sb.append(" ");
            sb.append(actionBlockReason.getMessage(context));
        }
        return sb.toString();
    }

    public String getMessage(Context context) {
        return context.getString(getMessageResId());
    }

    public int getMessageResId() {
        return this.messageResId;
    }
}
