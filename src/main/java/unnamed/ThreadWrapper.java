/*
 * Holds a Thread supplied at construction and returns it from getThread.
 */
package unnamed;

public final class ThreadWrapper extends ThreadBase {
    public final Thread thread;

    public ThreadWrapper(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread getThread() {
        return thread;
    }
}
