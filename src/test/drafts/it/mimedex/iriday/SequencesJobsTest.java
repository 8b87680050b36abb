package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArticleInfo;
import unnamed.EndSequence;
import unnamed.EndSequenceStep;
import unnamed.EndSequenceType;
import unnamed.GroupKey;
import unnamed.MesMode;
import unnamed.StageEntry;
import unnamed.StageRowType;

/**
 * J14/J15/J17 step lists: the start request (ArticleInfo) and the end request (EndSequence) queue
 * the steps their data asks for, in the order SequenceRunner / StepDispatcher run them.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencesJobsTest {
    private static ArticleStage stage(boolean multiUser) {
        ArticleStage s = new ArticleStage(MesMode.REAL_TIME);
        s.sequence = 7;
        s.multiUser = multiUser;
        return s;
    }

    private static final GroupKey KEY = new GroupKey(StageRowType.NORMAL, 7);

    @Test
    public void pauseOnSeveralMachinesAsksTheMachineThenTheEndTime() {
        EndSequence pause = new EndSequence(MesMode.REAL_TIME, EndSequenceType.PAUSE, KEY, stage(true), 3);
        pause.requestQuantity();
        assertEquals(Arrays.asList(EndSequenceStep.MACHINE_SELECTION, EndSequenceStep.SELECT_DATE_TIME, EndSequenceStep.START_WORK,
                EndSequenceStep.PRODUCE_QUANTITY), new ArrayList<>(pause.build().pendingSteps));
    }

    @Test
    public void stopWithAKnownCausalAndActivitySkipsTheirDialogs() {
        EndSequence stop = new EndSequence(MesMode.REAL_TIME, EndSequenceType.STOP, KEY, stage(false), 3);
        stop.setReason(new StageEntry(null, null));
        stop.setTargetStageId(4);
        assertEquals(Arrays.asList(EndSequenceStep.START_WORK), new ArrayList<>(stop.build().pendingSteps));
    }

    @Test
    public void failedQualityGroupsReplaceEveryCompletionStep() {
        EndSequence complete = new EndSequence(MesMode.DEFERRED_NAVIGATION, EndSequenceType.COMPLETE, KEY, stage(false), 3);
        complete.endSignatureMissing = true;
        complete.qualityControlGroups = new ArrayList<>(Arrays.asList("G1"));
        complete.requestQuantity();
        assertEquals(Arrays.asList(EndSequenceStep.ARTICLE_STAGE_COMPLETION, EndSequenceStep.QUALITY_CONTROL_GROUPS_CHECK),
                new ArrayList<>(complete.build().pendingSteps));
    }

    @Test
    public void startWithoutMachineAsksItBeforeTheStart() {
        ArticleInfo start = new ArticleInfo(KEY, stage(true), true, null, true, 3, false, true);
        start.state.sign = false;
        SequenceRunner runner = start.build();
        // machine choice (RESTORE_DRAFT), the start itself (PROGRESS), then back home
        assertEquals(Arrays.asList(StartStep.RESTORE_DRAFT, StartStep.PROGRESS, StartStep.HOME_UP), new ArrayList<>(runner.operationQueue));
        assertEquals(true, runner.isWaiting());
    }
}
