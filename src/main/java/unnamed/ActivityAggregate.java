package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.ActualActivityItem;

/**
 * The open activities of one article stage (ArticleStageDataLoader.stageAssignments, keyed by
 * article stage id): the users and machines involved and the activities (as StageEntry) the stage lists show.
 * "Top level" means not started from a group, or the group activity itself.
 */
public final class ActivityAggregate {
    public final HashSet<Integer> supervisedUserIds = new HashSet<Integer>();
    public final HashSet<Integer> topLevelSupervisedUserIds = new HashSet<Integer>();
    public final HashSet<Integer> allMachineIds = new HashSet<Integer>();
    public final HashSet<Integer> topLevelMachineIds = new HashSet<Integer>();
    public final HashSet<Integer> supervisedMachineIds = new HashSet<Integer>();
    /** Unsupervised top-level activity per machine id. */
    public final SparseArray<ActualActivityItem> topLevelActivities = new SparseArray<ActualActivityItem>();
    /** Machine ids per supervising user id, and user ids per machine id. */
    public final SparseArray<HashSet<Integer>> userMachines = new SparseArray<HashSet<Integer>>();
    public final SparseArray<HashSet<Integer>> machineUsers = new SparseArray<HashSet<Integer>>();
    public final ArrayList<StageEntry> activeRows = new ArrayList<StageEntry>();
    public final ArrayList<StageEntry> allRows = new ArrayList<StageEntry>();
    public final ArrayList<StageEntry> freeMachineRows = new ArrayList<StageEntry>();
    public final ArrayList<StageEntry> operatorRows = new ArrayList<StageEntry>();
    public final ArrayList<StageEntry> dummyRows = new ArrayList<StageEntry>();
}
