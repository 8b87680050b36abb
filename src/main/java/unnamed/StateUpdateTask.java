/*
 * Runnable whose mode decides the action. It either applies an operation's final state to its view
 * or drops the operation from the controller's pending and running collections.
 */
package unnamed;

public final class StateUpdateTask implements Runnable {

  public final int mode;

  public final EffectsController owner;

  public final EffectOperation target;

  public StateUpdateTask(EffectsController owner, EffectOperation target, int mode) {
    this.mode=mode;
    this.owner = owner;
    this.target = target;
  }

  @Override
  public final void run() {
    int mode=this.mode;
    EffectOperation target=this.target;
    EffectsController owner=this.owner;
    switch(mode) {
      case 0 -> {
        // Mode 0 acts only while the operation is still pending, so an operation that was already
        // removed leaves its view unchanged.
        if (owner.pendingOperations.contains(target)) {
          target.finalState.applyState(target.component.view);
        }
      }
      default -> {
        owner.pendingOperations.remove(target);
        owner.runningOperations.remove(target);
      }
    }


  }

}
