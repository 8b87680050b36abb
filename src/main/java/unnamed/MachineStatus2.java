/*
 * Machine statuses, each with one sort rank for processes that need supervision and one for
 * processes that don't; getOrder picks between the two. IN_USE_NOT_SUPERVISED_NOT_GROUPED is the
 * only status whose two ranks differ.
 */
package unnamed;

public enum MachineStatus2
{
    UNAVAILABLE (40, 40),
    PAIRED_TO_OTHER_MACHINE (30, 30),
    PAIRED_TO_OTHER_USER (30, 30),

    IN_USE_BY_LOGGED_USER (20, 20),
    IN_USE_BY_ANOTHER_USER_GROUPED (30, 30),
    IN_USE_BY_ANOTHER_USER_NOT_GROUPED (10, 10),
    IN_USE_NOT_SUPERVISED_GROUPED (30, 30),
    IN_USE_NOT_SUPERVISED_NOT_GROUPED (10, 30),

    FREE (10, 10),
    FREE_SUPERVISION_NOT_NEEDED (10, 10),
    FREE_FULL_MACHINES (30, 30),

    BUSY_FULL_MACHINES (30, 30),
    BUSY_EXCLUSIVE (30, 30),
    BUSY_NOT_EXCLUSIVE (10, 10),
    BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED (10, 10);

    int orderSupervised;
    int orderNotSupervised;

    MachineStatus2 (int orderSupervised, int orderNotSupervised) {
        this.orderSupervised = orderSupervised;
        this.orderNotSupervised = orderNotSupervised;
    }

    /**
     * For example, IN_USE_NOT_SUPERVISED_NOT_GROUPED gives 10 for true and 30 for false, while
     * FREE gives 10 either way.
     */
    public int getOrder (boolean isSupervisionNeededForProcess) {
        return isSupervisionNeededForProcess ? orderSupervised : orderNotSupervised;
    }
}
