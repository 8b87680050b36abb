/*
 * Holds one row of an article's stage list as public fields filled by other code, and turns the
 * row's state into a sortOrder value for ordering that list. updateSortKey ranks the stage by
 * completion, stageType, whether it is multi-user with nobody operating, and startState.
 * setOrdinamentoByMachine ranks it by the status of the first entry in machineStates, which must
 * belong to the given machine. A deferred stage, fixed at construction from the MesMode, gets 0 in
 * both. getLabel builds the list text from the group code or the description or code, plus
 * stageInfo.
 */
package it.mimedex.iriday;

import android.text.TextUtils;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.JoinStatus;
import unnamed.MachineState;
import unnamed.StageGroupInfo;
import unnamed.StageRowType;
import unnamed.MesMode;
import unnamed.StageDetails;
import unnamed.StageEntry;

/** Voce di elenco delle fasi di un articolo.
 *
 */
public final class ArticleStage {
	
	public int index;
	
	public int sequence;
	
	public boolean isOptional;
	
	public String code;
	
	public String description;
	
	public Integer orderNumber;

	public Integer quantity;
	
	public BigDecimal hours;
	
	public Double plannedTime;
	
	public Double weight;
	
	public boolean hasSupervision;
	
	public boolean inProgress;
	public boolean completed;
	public boolean multiUser;
	public Boolean isReady;
	public boolean isJoinable;
	public boolean isPaused;
	
	public boolean isLocked;
	public boolean completed_lp;
	public boolean notStartable;
	public short sortOrder;
	public boolean isBlocked;
	/**
	 * Final and set only by the constructor, so a row cannot switch between deferred and normal
	 * ordering later.
	 */
	public final boolean isDeferred;
	public Integer usersLimit;
	public Integer machinesLimit;
	public boolean isSkipped;
	public boolean isAlternative;
	public boolean isSequential;
	public boolean isVisible;
	public int articleId;
	public int stageId;
	public int priority;
	
	public ArticleStageType type;
	
	public StageGroupInfo groupInfo;
	
	/** Indica il tipo di fase. */
	public int stageType;
	
	public StageDetails stageInfo;
	
	public final HashSet selectedIds = new HashSet<>();
	
	public final ArrayList<MachineState> machineStates = new ArrayList<MachineState>();
	
	public final ArrayList operators = new ArrayList<>();
	
	public final SparseArray pairedByMachine = new SparseArray<>();

	public JoinStatus startState;
	
	public boolean isOperating = false;
	
	public boolean isSearching = false;
	
	public BigDecimal totalHours = BigDecimal.ZERO;
	
	public BigDecimal doneHours = BigDecimal.ZERO;
	
	public BigDecimal remainingHours = BigDecimal.ZERO;

	public boolean isEnabled = true;
	
	public final HashSet pendingIds = new HashSet<>();
	
	public HashSet addedIds = new HashSet<>();
	
	public HashSet removedIds = new HashSet<>();
	
	public HashSet blockedIds = new HashSet<>();
	
	public HashSet readyIds = new HashSet<>();
	
	public SparseArray byMachine = new SparseArray<>();

	public SparseArray byOperator = new SparseArray<>();

	public HashSet linkedIds = new HashSet<>();
	
	public ArrayList<StageEntry> history = new ArrayList<>();
	
	public ArrayList<StageEntry> notes = new ArrayList<>();
	
	public ArrayList<StageEntry> photos = new ArrayList<>();
	public ArrayList<StageEntry> tasks = new ArrayList<>();
	public ArrayList<StageEntry> attachments = new ArrayList<>();
	public StageRowType article;
	/** written by ArticleStageDataLoader */
	public int currentUsers;
	public int position;
	public boolean isFinished;
	public int progress;
	public boolean isDirty;
	public boolean isHighPriority;
	public BigDecimal actualHours = BigDecimal.ZERO;
	public BigDecimal estimatedHours;
	public BigDecimal estimatedHoursReschedule;
	public int stateId;
	public boolean notReopenable;
	public Double estimatedDays;
	public Double estimatedHoursPhase;
	public final HashSet<Integer> addedMachineIds = new HashSet<>();
	
	/**
	 * Only DEFERRED_REPORT_INSERT marks the stage deferred; any other mode, null included, leaves
	 * it false.
	 */
	public ArticleStage(MesMode reportInsertType) {
        this.isDeferred = (reportInsertType == MesMode.DEFERRED_REPORT_INSERT);
    }
	
	public boolean isGroup() {
		return type == ArticleStageType.GROUP;
	}

	/** Etichetta visualizzata nella lista. */
	public final String getLabel() {
		// Group rows need a non-null groupInfo and other rows a non-null stageInfo. Example: group
		// code G1 with description Saldatura gives "G1 - Saldatura"; a plain stage with empty
		// description and code F10 gives "F10 - " followed by stageInfo.description.
		if (this.type == ArticleStageType.GROUP) {
			String groupLabel = groupInfo.code;
			return (!TextUtils.isEmpty(description)) ? groupLabel+" - "+description : groupLabel;
		}

		return ((!TextUtils.isEmpty(description)) ? description : code)+" - "+stageInfo.description;
	}

	/** Calcola l'ordinamento della fase nella lista. */
	public void updateSortKey() {
		// This local holds stageType, the numeric kind, and hides the type field (the group/stage
		// ArticleStageType) for the rest of the method.
		int type = stageType;
		if (isDeferred) {
			sortOrder = 0;
			return;
		}
		// A completed stage gets 100 whatever its stageType, because this check runs before the
		// per-type branches.
		if (completed) { 
			sortOrder = 100; 
			return; 
		}
		if (type == 0) {
			// A multi-user stage with nobody operating drops from 40 to 60.
			sortOrder = multiUser && !isOperating ? (short)60 : 40;
			return;
		}
		if (type == 1) {
			// startState must be set for type 1 stages, since switching on a null enum throws
			// NullPointerException. Ongoing stages that are not grouped (10) rank ahead of grouped
			// ones (15).
			switch (startState) {
				case ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED:
				case ONGOING_ON_MACHINE_NOT_GROUPED:
					sortOrder = 10;
					return;
				case ONGOING_NO_MACHINE_NEEDED_GROUPED:
				case ONGOING_ON_MACHINE_GROUPED:
					sortOrder = 15;
					return;
				case JOINABLE:
				case JOINABLE_ON_IN_USE_MACHINE:
				case JOINABLE_ONLY_NOT_SUPERVISED:
					sortOrder = 30;
					return;
				case NOT_STARTABLE_MAX_USERS_NR:
				case NOT_STARTABLE_MACHINES_UNAVAILABLE:
				case NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE:
					sortOrder = 90;
					return;
				// Any other startState, like a stageType outside 0 to 4, leaves the previous
				// sortOrder untouched.
				default:
					break;
			}
			return;
		}
		if (type == 2) {
			sortOrder = multiUser && !isOperating ? (short)70 : 20;
			return;
		}
		if (type == 3) {
			sortOrder = multiUser && !isOperating ? (short)80 : 50;
			return;
		}
		if (type == 4) {
			sortOrder = 110;
			return;
		}
	}
	
	/** Calcola l'ordinamento in base allo stato della macchina selezionata. */
    public void setOrdinamentoByMachine(int machineId) {
        // Only the first machine state is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        MachineState machineState = machineStates.get(0);
        
        // A state for a different machine is logged and stops ordering with a RuntimeException
        // rather than producing a wrong rank.
        if (machineState.machineId != machineId) {
            ErrorLogger.logError("Dati incoerenti", "Il machineState non appartiene alla macchina selezionata.", "it.mimedex.iriday.LavoriActivity.LavoriHeadless.ArticleStage", "setOrdinamentoByMachine");
            throw new RuntimeException();
        }
        
		if (isDeferred) { 
			sortOrder = 0; 
			return; 
		}
        
        // This runs before the completed check, so a completed type 4 stage gets 200, not 150.
        if (stageType == 4) {
        	sortOrder = 200;
            return;
        }
		
		if (completed) { 
			sortOrder = 150;
			return; 
		}
        
		switch (machineState.status) {
			case IN_USE_BY_LOGGED_USER:
				// Macchina usata dall'utente connesso.
				sortOrder = 10;
				return;
			case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
				sortOrder = 20;
				return;
			case IN_USE_NOT_SUPERVISED_GROUPED:
				sortOrder = 80;
				return;
			// On a free machine, stageType 2, 3, 0, 1 map to 30, 31, 32, 33, so type 2 comes first
			// and type 1 last within this band.
			case FREE:
			case FREE_SUPERVISION_NOT_NEEDED:
				if (stageType == 0) {
					sortOrder = 32;
					return;
				}
				if (stageType == 1) {
					sortOrder = 33;
					return;
				}
				if (stageType == 2) {
					sortOrder = 30;
					return;
				}
				if (stageType == 3) {
					sortOrder = 31;
					return;
				}
				return;
			case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
				sortOrder = 40;
				return;
			case IN_USE_BY_ANOTHER_USER_GROUPED:
				sortOrder = 59;
				return;
			// Same per-type pattern as a free machine, shifted by 20: 50, 51, 52, 53 for stageType
			// 2, 3, 0, 1.
			case BUSY_NOT_EXCLUSIVE:
			case BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED:
				if (stageType == 0) {
					sortOrder = 52;
					return;
				}
				if (stageType == 1) {
					sortOrder = 53;
					return;
				}
				if (stageType == 2) {
					sortOrder = 50;
					return;
				}
				if (stageType == 3) {
					sortOrder = 51;
					return;
				}
				return;
			// Every status that keeps the user off the machine shares rank 60.
			case BUSY_EXCLUSIVE:
			case BUSY_FULL_MACHINES:
			case FREE_FULL_MACHINES:
			case PAIRED_TO_OTHER_MACHINE:
			case PAIRED_TO_OTHER_USER:
				sortOrder = 60;
				return;
			case UNAVAILABLE:
				sortOrder = 70;
				return;
			// Unlisted statuses leave sortOrder as it was.
			default:
				break;
		}
	}
}
