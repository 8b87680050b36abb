package unnamed;

/** A machine an article stage can run on, with its status for the logged user (ArticleStage.machineStates). */
public final class MachineState {
    public final int machineId;
    public MachineStatus2 status;

    public MachineState(int machineId, MachineStatus2 status) {
        this.machineId = machineId;
        this.status = status;
    }
}
