package unnamed;

/**
 * Two choices for expedited work: run it as non-expedited work, or drop it.
 */
public enum ExpeditedPolicy {
   RUN_AS_NON_EXPEDITED_WORK_REQUEST,
   DROP_WORK_REQUEST
}
