/*
 * Continuation that re-enters SuspendStateMachine.run with itself on each resume.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public final SuspendStateMachine owner;
    public Object result;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of labelState and keeps its lower bits, before run reads this object.
        this.labelState |= Integer.MIN_VALUE;
        final Object result1 = SuspendStateMachine.run(this.owner, this);
        // A suspension marker passes through unchanged so the caller suspends too; any finished
        // value is wrapped in a ResultBox.
        if (result1 == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result1;
        }
        return new ResultBox(result1);
    }

    public ResumeContinuation(SuspendStateMachine ssm, ContinuationBase completion) {
        super(completion);
        this.owner = ssm;
    }
}
