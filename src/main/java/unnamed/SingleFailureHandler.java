/*
 * Forwards only the first failure to its handler. A compare-and-swap on the volatile flag from 0
 * to 1 lets exactly one caller win, and later or concurrent calls are dropped.
 */
package unnamed;

public final class SingleFailureHandler extends FailureHandlerBase {
	private volatile int _invoked$volatile;
	public final FailureCallback handler;
	
	public static final long invokedOffset;
	
	static {
		try {
			// The field offset is looked up once so the CAS can address the field. Any failure
			// here is rethrown unchecked during class initialization.
			invokedOffset = UnsafeHolder.UNSAFE.objectFieldOffset(SingleFailureHandler.class.getDeclaredField("_invoked$volatile"));
		}
		catch (Throwable exception) {
			throw rethrow(exception);
		}
	}
	
	public SingleFailureHandler(FailureCallback handler) {
		this.handler = handler;
	}
	
	@Override
	public final void onFailure(Throwable cause) {
		if (UnsafeHolder.UNSAFE.compareAndSwapInt(this, invokedOffset, 0, 1)) {
			this.handler.onFailure(cause);
		}
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape without a throws clause. The
		// RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
