/*
 * Packs five deferred actions into one class: the kind byte given at construction picks the
 * action, and instance and data are its two operands, whose types depend on the kind. run
 * dispatches on kind to remove a listener from a registry, to make one of two work-database calls
 * followed by rescheduling, to unregister a network callback, or to run a database query. Kinds 0
 * to 3 return UnitValue.INSTANCE, and the default kind returns the query's own result.
 */
package unnamed;

import android.net.ConnectivityManager;

import androidx.work.impl.WorkDatabase;

import java.util.UUID;

public final class BackgroundAction extends CallbackBase implements ResultAction
{
    /**
     * Selects the branch in run: 0 to 3 each pick a fixed action, and any other value runs
     * instance as a DatabaseQuery.
     */
    public final byte kind;
    public final Object instance;
    public final Object data;

    public BackgroundAction(final Object instance, final Object data, byte kind)
    {
        super(0);
        this.kind = kind;
        this.instance = instance;
        this.data = data;
    }

    /** Custom run method based on the value of the "kind" field. */
    @Override
    public Object run()
    {
        switch (kind)
        {
            case 0:
            {
                RegistrationHandle self = (RegistrationHandle)instance;
                ListenerRegistry registry = self.registry;
                RegisteredListener listener = (RegisteredListener)data;
                // Holding the registry lock makes the removal and the emptiness check one step, so
                // stopListening runs only when this call removed the final listener; removing a
                // listener that is not registered never stops it.
                synchronized (registry.lock)
                {
                    // Stop listening once the last listener is removed
                    if (registry.listeners.remove(listener) && registry.listeners.isEmpty())
                    {
                        registry.stopListening();
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 1:
            {
                WorkManagerCore self = (WorkManagerCore)instance;
                WorkDatabase workDatabase = self.workDatabase;
                UUID id = (UUID)data;
                workDatabase.p(new KindedRunnable(self, id, (byte) 2));
                SchedulerDispatch.schedule(self.configuration, self.workDatabase, self.schedulers);
                return UnitValue.INSTANCE;
            }
            case 2:
            {
                // The operand order is swapped in this kind: instance holds the work spec id and
                // data holds the WorkManagerCore.
                String workSpecId = (String)instance;
                WorkManagerCore self = (WorkManagerCore)data;
                WorkDatabase workDatabase = self.workDatabase;
                workDatabase.p(new DatabaseRunnable(workDatabase,
                        workSpecId, self, (byte) 0));
                SchedulerDispatch.schedule(self.configuration, workDatabase, self.schedulers);
                return UnitValue.INSTANCE;
            }
            case 3:
            {
                LoggerFactory.get().debug(ConstraintLogTags.TAG, "NetworkRequestConstraintController unregister callback");
                ConnectivityManager connectivityManager = ((NetworkConstraintWatcher) instance).connectivityManager;
                ConstraintNetworkCallback networkCallback = (ConstraintNetworkCallback) data;
                connectivityManager.unregisterNetworkCallback(networkCallback);
                return UnitValue.INSTANCE;
            }
            default:
            {
                // Any kind outside 0 to 3 lands here, so instance must be a DatabaseQuery and data
                // a WorkDatabase, or the casts throw ClassCastException.
                return ((DatabaseQuery) instance).execute((WorkDatabase) data);
            }
        }
    }
}
