/*
 * Holds a chain of RunQueueSegment objects, with _cur pointing at the one in use. offer, seal and
 * pop work on that segment, and whenever it reports it cannot serve the call they swing _cur to
 * next() by compare-and-swap and retry. Each pass rereads _cur because any thread may advance it.
 */
package unnamed;

public class LockFreeRunQueue
{
	/**
	 * Starts on one segment; later segments are reached only through next().
	 */
	private volatile Object _cur = new RunQueueSegment(8, false);
	// offset of _cur for the Unsafe volatile reads and compare-and-swap
    public static final long valueOffset;

    static {
        try {
			valueOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LockFreeRunQueue. class.getDeclaredField("_cur"));
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
    }

	/**
	 * Erasure makes the cast to T unchecked, so any Throwable, checked or not, leaves the static
	 * initializer without being wrapped.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable ex) throws T
	{
		throw (T)ex;
	}

	/**
	 * Counts only the current segment.
	 */
	public final int size() {
        Object _cur = UnsafeAccess.UNSAFE.getObjectVolatile(this, valueOffset);
        return ((RunQueueSegment)_cur).size();
    }

	/**
     * Adds the specified runnable to this queue.
     */
    public final boolean offer(Runnable runnable) {
        while (true) {
            Object _cur = UnsafeAccess.UNSAFE.getObjectVolatile(this, this.valueOffset);
            // Status 0 means stored. 1 moves the queue to the next segment and retries, 2 returns
            // false, and any other value retries on a fresh read.
            int status = ((RunQueueSegment)_cur).add(runnable);
            if (status == 0) {
                return true;
				
            } else if (status == 1) {
                // switch to the next segment, unless another thread already did
                RunQueueSegment next = ((RunQueueSegment)_cur).next();
                while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, this.valueOffset, _cur, next) && (Object)UnsafeAccess.UNSAFE.getObjectVolatile(this, this.valueOffset) == _cur) {
                }
            } else if (status != 2) {
                continue;
				
            } else {
                return false;
				
            }
        }
    }

    public final void seal() {
        while (true) {
            Object _cur = UnsafeAccess.UNSAFE.getObjectVolatile(this, this.valueOffset);
            // A successful close() ends seal; otherwise the pointer advances and the next segment
            // is closed instead.
            if (((RunQueueSegment)_cur).close() == true) {
                return;
            } else {
                RunQueueSegment next = ((RunQueueSegment)_cur).next();
                while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, this.valueOffset, _cur, next) && (Object)UnsafeAccess.UNSAFE.getObjectVolatile(this, this.valueOffset) == _cur) {
                }
            }
        }
    }

	/**
     * Retrieves an element from this queue.
     */
    public final Object pop() {
        while (true) {
            Object _cur = UnsafeAccess.UNSAFE.getObjectVolatile(this, this.valueOffset);
            Object result = ((RunQueueSegment)_cur).poll();
            // REMOVE_FROZEN makes the loop advance; any other poll() result, including whatever it
            // gives for an empty segment, is returned.
            if (result != RunQueueSegment.REMOVE_FROZEN) {
                return result;
            } else {
                RunQueueSegment next = ((RunQueueSegment)_cur).next();
                while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, this.valueOffset, _cur, next) && (Object)UnsafeAccess.UNSAFE.getObjectVolatile(this, this.valueOffset) == _cur) {
                }
            }
        }
    }
}
