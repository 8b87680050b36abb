package unnamed;

/**
 * What the machine detail shows: the machine, the stage open on it and the next stage to start.
 * PopolaLavoriTask fills one per load and copies it into LavoriState.stageSelection.
 */
public final class MachineDetailSelection {
    public StageState activeState;
    public CurrentActivityInfo currentStage;
    public NextStageInfo nextStage;
}
