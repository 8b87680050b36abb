/*
 * Lifecycle callbacks for an action: start, pause, resume, update, stop, reset and finish.
 */
package unnamed;

public interface ActionCallback
{
  void onFinish();
  void onPause(ActionState actionState);
  void onReset();
  void onResume(ActionState actionState);
  void onStart(ActionState actionState);
  void onStop(ActionState actionState);
  void onUpdate(ActionState actionState);
}
