/*
 * Coroutine body that logs a debug line naming its ConstraintsTracker. invoke builds a fresh
 * instance through create and runs its invokeSuspend at once. invokeSuspend hands the incoming
 * result to ResultUtils.throwOnFailure before logging and returns Unit.
 */
package unnamed;

final public class ConstraintsChangedAction extends SuspendLambda implements BlockFunction
{
  final public ConstraintsTracker tracker;

  public ConstraintsChangedAction(ConstraintsTracker tracker, Continuation completion)
  {
    // 2 is the lambda's arity: the scope and the continuation.
    super(2, completion);
    this.tracker = tracker;
  }

  @Override
  public final Object invoke(Object o, Object o1)
  {
    CoroutineScope scope = (CoroutineScope) o;
    ConstraintsChangedAction action = (ConstraintsChangedAction) create((Continuation) o1, scope);
    Unit unit = Unit.INSTANCE;
    action.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Continuation create(Continuation completion, Object value)
  {
    // The value argument is ignored; the copy keeps only the tracker.
    return new ConstraintsChangedAction(tracker, completion);
  }

  @Override
  public final Object invokeSuspend(Object o)
  {
    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultUtils.throwOnFailure(o);
    String tag = ConstraintsTag.TAG;
    LoggerFactory.get().debug(tag, "Constraints changed for " + tracker);
    return Unit.INSTANCE;
  }
}
