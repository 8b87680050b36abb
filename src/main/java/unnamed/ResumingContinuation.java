/*
 * When resumed, stores the result, sets the highest bit of label while keeping its lower bits,
 * then invokes coroutine again with null and this continuation.
 */
package unnamed;

public final class ResumingContinuation extends BaseContinuation {
    public final CoroutineFunction coroutine;
    public int label;
    public Object result;

    public ResumingContinuation(CoroutineFunction coroutineFunction, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.coroutine = coroutineFunction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.coroutine.invoke(null, this);
    }
}
