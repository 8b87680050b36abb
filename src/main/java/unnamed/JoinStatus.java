package unnamed;

/**
 * How the logged user can take part in a stage that is already running (ongoing, joinable, or not
 * startable and why): the start state ArticleStageDataLoader gives a stage from its activities.
 */
public enum JoinStatus {
    ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED,
    ONGOING_ON_MACHINE_NOT_GROUPED,
    ONGOING_NO_MACHINE_NEEDED_GROUPED,
    ONGOING_ON_MACHINE_GROUPED,
    JOINABLE,
    JOINABLE_ON_IN_USE_MACHINE,
    JOINABLE_ONLY_NOT_SUPERVISED,
    NOT_STARTABLE_MAX_USERS_NR,
    NOT_STARTABLE_MACHINES_UNAVAILABLE,
    NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE
}
