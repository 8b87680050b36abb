/*
 * Base for broadcast-driven trackers: subclasses supply the IntentFilter and handle each Intent,
 * while register and unregister attach or detach one shared receiver on the inherited appContext.
 * Both steps log the subclass's simple name under BroadcastConstraintTracker.TAG.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverRegistration extends FilterContext {
    /**
     * Created once per instance, so register and unregister act on the same receiver object.
     */
    public final PrintLoadTask receiver = new PrintLoadTask(this, 3);

    public ReceiverRegistration(Context context, ChildrenSelection taskExecutor) {
        super(context, taskExecutor);
    }

    public abstract IntentFilter createIntentFilter();

    public abstract void onReceive(Intent intent);

    @Override
    public final void register() {
        LogTagFactory.get().debug(BroadcastConstraintTracker.TAG, getClass().getSimpleName().concat(": registering receiver"));
        Context context = this.appContext;
        PrintLoadTask taskContext = this.receiver;
        // A fresh filter is built on every register call.
        IntentFilter f = createIntentFilter();
        context.registerReceiver(taskContext, f);
    }

    @Override
    public final void unregister() {
        LogTagFactory.get().debug(BroadcastConstraintTracker.TAG, getClass().getSimpleName().concat(": unregistering receiver"));
        this.appContext.unregisterReceiver(this.receiver);
    }
}
