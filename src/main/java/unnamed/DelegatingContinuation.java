/*
 * Resumes a suspended receiveCatching call on channel. invokeSuspend saves the result, marks the
 * label and calls receiveCatching again with itself as the continuation.
 */
package unnamed;

public final class DelegatingContinuation extends BaseContinuation {
    public int label;
    public Object result;
    public final BufferedChannel channel;

    public DelegatingContinuation(BufferedChannel bufferedChannel, BaseContinuation completion) {
        super(completion);
        this.channel = bufferedChannel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the continuation as resumed before re-entering the suspending call
        this.label |= Integer.MIN_VALUE;
        Object received = BufferedChannel.receiveCatching(this.channel, this);
        // A suspension marker passes through unchanged; any other value is wrapped in
        // ValueWrapper.
        return received == CoroutineSingletons.COROUTINE_SUSPENDED ? received : new ValueWrapper(received);
    }
}
