package unnamed;

/**
 * Life of a background request or load: NOT_EXECUTED before it starts, ONGOING while it runs,
 * EXECUTED when its result is in, FINALIZED once the screen has handled that result, CANCELLED
 * when it was given up.
 */
public enum LoadState {
    NOT_EXECUTED,
    ONGOING,
    EXECUTED,
    FINALIZED,
    CANCELLED
}
