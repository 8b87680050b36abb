/*
 * One-argument function object whose behaviour is chosen by kind. Kind 0 forwards a task's outcome
 * into a SettableFuture, and kind 1 completes a CompletionHandler. Any other kind returns the part
 * of the target string covered by an inclusive IntRange. Kinds 0 and 1 return UNIT, except that
 * kind 0 logs and returns null when it gets no throwable while the future is not yet done.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class TaskCallbackLambda extends ArityLambda implements Converter {
    public final int kind;
    public final Object target;

    public TaskCallbackLambda(Object target, int kind) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object convert(Object p) {
        UnitValue unitValue = UnitValue.UNIT;
        switch (kind) {
            case 0:
                // A cancellation cancels the future with interruption. Any other failure is
                // unwrapped one level to its cause, when it has one, before being set as the
                // future's exception.
                Throwable throwable = (Throwable) p;
                FutureHolder holder = (FutureHolder) target;
                SettableFuture future = holder.future;
                if (throwable == null) {
                    if (!future.isDone()) {
                        CompletionCallback.log("Failed requirement.");
                        unitValue = null;
                    }
                }
                else if (throwable instanceof CancellationException) {
                    future.cancel(true);
                }
                else {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throwable = cause;
                    }
                    future.setException(throwable);
                }
                return unitValue;
            case 1:
                Throwable t = (Throwable) p;
                ((CompletionHandler) target).complete(unitValue);
                return unitValue;
            default:
                // range.getClass() only forces a NullPointerException for a null range. Both
                // bounds are inclusive; for example, range 1..3 on "abcdef" gives "bcd".
                IntRange range = (IntRange) p;
                range.getClass();
                return ((String) target)
                    .subSequence(range.first, range.last + 1)
                    .toString();
        }
    }
}
