package unnamed;

import java.util.ArrayDeque;

import it.mimedex.iriday.ActivityState;
import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.SequenceRunner;
import it.mimedex.iriday.StartStep;

/**
 * The request to start (or join) an activity on a stage: what the stage menu, the machine detail
 * and the machine rows ask, completed by LavoriActivity's StageDetailsTask and turned into the
 * start sequence (SequenceRunner) by build().
 */
public final class ArticleInfo {
    public final ActivityState state = new ActivityState();

    public ArticleInfo(GroupKey key, ArticleStage stage, boolean machineRequired, Integer machineId, boolean supervised, int userId,
                       boolean customIdEnabled, boolean goHome) {
        state.articleStageKey = key;
        state.stage = stage;
        state.machineRequired = machineRequired;
        state.machineId = machineId;
        state.supervised = supervised;
        state.userId = userId;
        state.customIdRequired = customIdEnabled;
        state.goHome = goHome;
    }

    /** The start sequence: the steps the loaded data asks for, waiting to be run by the activity. */
    public SequenceRunner build() {
        ActivityState s = state;
        ArrayDeque<StartStep> steps = new ArrayDeque<>();
        // signature (START_ARTICLE_STAGE), machine choice (RESTORE_DRAFT), ..., the start (PROGRESS), home
        if (Boolean.TRUE.equals(s.sign))
            steps.add(StartStep.START_ARTICLE_STAGE);
        if (s.machineRequired && s.machineId == null)
            steps.add(StartStep.RESTORE_DRAFT);
        // custom id, not for the stages that disable it
        if (s.customIdRequired && !s.stage.isVisible)
            steps.add(StartStep.CUSTOM_ID);
        if (s.equipmentIds.size() > 0)
            steps.add(StartStep.EQUIPMENTS_WITH_USE_TRACKING_SELECTION);
        if (s.eqBarcodes.size() > 0)
            steps.add(StartStep.EQUIPMENTS_WITHOUT_USE_TRACKING_SELECTION);
        if (s.caneq)
            steps.add(StartStep.EQUIPMENTS_REQUEST);
        if (s.startNotes && (s.articleGuidelines != null || s.stageGuidelines != null))
            steps.add(StartStep.GUIDELINES);
        if (s.startQcNotes && Boolean.TRUE.equals(s.startControls))
            steps.add(StartStep.QUALITY_CHECK);
        if (Boolean.TRUE.equals(s.isRework))
            steps.add(StartStep.USE_STOCK);
        steps.add(StartStep.PROGRESS);
        if (s.goHome)
            steps.add(StartStep.HOME_UP);
        SequenceRunner runner = new SequenceRunner();
        runner.articleStageOperation = s;
        runner.operationQueue = steps;
        runner.waiting = true;
        return runner;
    }
}
