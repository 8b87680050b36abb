/*
 * Immutable holder set once in the constructor: a TaskCallback in request, an int flags value, and
 * an ApiClientBase in callback.
 */
package unnamed;

public final class TaskRequest {
    public final TaskCallback request;
    public final int flags;
    public final ApiClientBase callback;

    public TaskRequest(TaskCallback taskCallback, int flags, ApiClientBase callback) {
        this.request = taskCallback;
        this.flags = flags;
        this.callback = callback;
    }
}
