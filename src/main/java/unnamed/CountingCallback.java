/*
 * Counts per-task callbacks for a TaskGroup. It forwards the group's start to the group listener
 * once per round, and forwards done only after every task has reported.
 */
package unnamed;

public final class CountingCallback extends TaskBase {
    public final TaskGroup group;

    public boolean completed;
    public int count;

    public CountingCallback(TaskGroup group) {
        this.group = group;
        this.completed = false;
        this.count = 0;
    }

    @Override
    public final void onGroupStart() {
        // Only the first start in a round reaches the listener; completed is cleared when the
        // round ends.
        if (!completed) {
            completed = true;

            TaskListener listener = (TaskBase) group.listener;
            if (listener != null) listener.onGroupStart();
        }
    }

    @Override
    public final void onGroupDone() {
        // With three tasks, the third call makes count 3, which equals the size, so done fires.
        int c = ++count;
        if (c == group.tasks.size()) {
            TaskListener listener = (TaskBase) group.listener;
            if (listener != null) listener.onGroupDone();

            // Resetting these lets the same group run another round.
            count = 0;
            completed = false;

            // reset the group
            group.started = false;
        }
    }
}
