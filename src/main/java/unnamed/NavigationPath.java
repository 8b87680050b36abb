/*
 * Four navigation paths. Every path except DEFAULT counts as single-machine, and the last two pass
 * through machine details.
 */
package unnamed;

public enum NavigationPath {

  DEFAULT,

  MACHINES_ACTIVITIES,

  MACHINES_THROUGH_MACHINE_DETAILS,

  MACHINE_BOUND;

  public boolean isSingleMachinePath() {
    return this != DEFAULT;
  }

  public boolean isThroughMachineDetail() {
    return this == MACHINES_THROUGH_MACHINE_DETAILS || this == MACHINE_BOUND;
  }

}
