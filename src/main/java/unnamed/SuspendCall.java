/*
 * Runs function on receiver as a resumable step driven by label. The first call (label 0) moves to
 * label 1, rethrows an incoming failure, checks that function takes two arguments, then invokes it
 * with receiver and this as the continuation. A resumption at label 1 moves to 2, rethrows a
 * failure or returns the result. Any later call takes the already-completed branch.
 */
package unnamed;

public final class SuspendCall extends BaseContinuation2 {
   public byte label;
   public final BlockFunction function;
   public final Object receiver;

   public SuspendCall(BlockFunction function, Object receiver, ContinuationHandle completion) {
      super(completion);
      this.function = function;
      this.receiver = receiver;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      byte currentLabel = this.label;
      if(currentLabel != 0) {
         if(currentLabel == 1) {
            this.label = (byte)2;
            ResultChecks.throwOnFailure(result);
            return result;
         }

         Preconditions.h("This coroutine had already completed");
         return null;
      }

      this.label = (byte)1;
      ResultChecks.throwOnFailure(result);
      BlockFunction function = this.function;
      NodeUtils.checkFunctionArity(2, function);
      // If the function returns a result directly, that result is returned here; if it suspends,
      // it resumes through this object at label 1.
      return function.invoke(this.receiver, this);
   }
}
