/*
 * Resumes a suspended call. invokeSuspend stores the incoming result, sets the top bit of
 * stateBits, re-enters the owner's resume with itself, and wraps any non-suspended value in a
 * ResultBox.
 */
package unnamed;

public final class SuspendInvokeContinuation extends ContinuationBase {
    public Object resumeValue;
    public int stateBits;
    public final SuspendStateMachine owner;

    public SuspendInvokeContinuation(SuspendStateMachine suspendStateMachine, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = suspendStateMachine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resumeValue = result;
        this.stateBits |= Integer.MIN_VALUE;
        Object value = this.owner.resume(null, 0, 0L, this);
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
