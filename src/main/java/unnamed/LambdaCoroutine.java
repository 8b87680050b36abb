/*
 * Wraps a two-argument block as a coroutine body. The first invokeSuspend calls block with
 * argument and this continuation; a resume after the block suspended returns the block's result.
 */
package unnamed;

public final class LambdaCoroutine extends BaseContinuation {
    public final CoroutineBlock block;
    // 0 = not started, 1 = block invoked, 2 = completed
    public byte label;
    public final Object argument;

    public LambdaCoroutine(Completion completion, ExecutionContext context, CoroutineBlock block, Object argument) {
        super(completion, context);
        this.block = block;
        this.argument = argument;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        byte label = this.label;
        // A resume at label 1 moves to 2 and rethrows a failed result; any later resume fails as
        // already completed.
        if (label != 0) {
            if (label == 1) {
                this.label = 2;
                ResultUtils.throwOnFailure(result);
                return result;
            }
            Preconditions.fail("This coroutine had already completed");
            return null;
        }
        this.label = 1;
        ResultUtils.throwOnFailure(result);
        CoroutineBlock block = this.block;
        NodeUtils.checkArity(2, block);
        return block.invoke(argument, this);
    }
}
