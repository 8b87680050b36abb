/*
 * Continuation base for coroutines whose context must be EmptyContext. Construction fails for a
 * non-null completion with any other context, and getContext always returns EmptyContext.
 */
package unnamed;

public abstract class RestrictedCoroutine extends ContinuationImplBase {
    public RestrictedCoroutine(ContinuationHandle completion) {
        super(completion);
        if (completion != null && completion.getContext() != EmptyContext.INSTANCE) {
            CompletionCallback.throwIllegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final OwnerContext getContext() {
        return EmptyContext.INSTANCE;
    }
}
