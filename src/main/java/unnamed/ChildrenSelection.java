/*
 * Keeps four untyped slots that each constructor fills with a different set of collaborators. Each
 * method casts the slots back to the types that one particular constructor stored, so a method
 * works only on an instance built by that constructor. The Component constructor sets up guarded
 * dependency lookup. The PreferenceChangeListener constructor sets up delayed per-token tasks, the
 * int constructor with 2 sets up the graph sort in visit, and the Context constructor sets up
 * action-mode wrapping. The WorkDatabase_Impl constructor sets up reads and writes of the
 * SystemIdInfo table.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * The DependencyContainer methods rely on the Component constructor's layout: primary holds
 * instance keys, secondary provider keys, tertiary set keys and quaternary the delegate container.
 */
public final class ChildrenSelection implements DependencyContainer {
    public Object primary;
    /**
     * Final, so every constructor, and every case of the int switch, assigns it exactly once; the
     * other slots may stay null, as tertiary does in the Integer constructor.
     */
    public final Object secondary;
    public Object tertiary;
    public Object quaternary;

    /**
     * The argument picks a slot layout. 2 gives the pool, the node-to-dependency-list map, a list
     * and a set, and 4 and 9 give their own maps and holders. Any other value takes the default
     * layout, and with 4 or the default, primary stays null.
     */
    public ChildrenSelection(int i) {
        switch (i) {
            case 2:
                this.primary = new ObjectPool(10);
                this.secondary = new SimpleMap();
                this.tertiary = new ArrayList();
                this.quaternary = new HashSet();
                return;
            case 4:
                this.secondary = new HashMap();
                this.tertiary = new HashMap();
                new HashSet();
                this.quaternary = new ArrayList();
                return;
            case 9:
                this.primary = new CursorUtils();
                this.secondary = new SparseArray();
                this.tertiary = new LookupTable();
                this.quaternary = new CursorUtils();
                return;
            default:
                this.primary = null;
                this.secondary = new ArrayList();
                this.tertiary = null;
                this.quaternary = "";
                return;
        }
    }

    @Override
    public final Object get(Class cls) {
        // A class passes only if its TypeKey is among the instance keys; when the Component
        // declared any event types, the EventEmitter key was added there, so EventEmitter passes.
        if (!((Set) this.primary).contains(TypeKey.forType(cls))) {
            // Reports the undeclared class through ErrorHelper.failWith; null is returned only if
            // that call returns normally.
            ErrorHelper.failWith(cls, ".", "Attempting to request an undeclared dependency ");
            return null;
        }
        // The delegate is asked even for EventEmitter, and its result is then replaced; getByKey
        // makes no such replacement and returns the delegate's object as is.
        Object instance = ((DependencyContainer) this.quaternary).get(cls);
        if (cls.equals(EventEmitter.class)) {
            // event emitters are handed out only in restricted form
            instance = new RestrictedEventEmitter();
        }
        return instance;
    }

    @Override
    public final Set setOf(TypeKey key) {
        // Set requests are checked against tertiary, the keys of dependencies declared with
        // injection 0 and type 2.
        if (!((Set) this.tertiary).contains(key)) {
            ErrorHelper.failWith(key, ">.", "Attempting to request an undeclared dependency Set<");
            return null;
        }
        return ((DependencyContainer) this.quaternary).setOf(key);
    }

    @Override
    public final DependencyProvider getProvider(Class cls) {
        // Converts the class to its TypeKey so both provider lookups share one guard.
        return getProviderByKey(TypeKey.forType(cls));
    }

    @Override
    public final DependencyProvider getProviderByKey(TypeKey key) {
        // Provider keys come from dependencies whose injection is neither 0 nor 2 and whose type
        // is not 2.
        if (!((Set) this.secondary).contains(key)) {
            ErrorHelper.failWith(key, ">.", "Attempting to request an undeclared dependency Provider<");
            return null;
        }
        return ((DependencyContainer) this.quaternary).getProviderByKey(key);
    }

    @Override
    public final Object getByKey(TypeKey key) {
        if (!((Set) this.primary).contains(key)) {
            ErrorHelper.failWith(key, ".", "Attempting to request an undeclared dependency ");
            return null;
        }
        return ((DependencyContainer) this.quaternary).getByKey(key);
    }

    /**
     * Removes the token's runnable under the tertiary lock, then withdraws it from the handler
     * outside the lock; an unknown or already cancelled token yields null and the handler is left
     * alone.
     */
    public final void cancel(ObjectHolder token) {
        Runnable runnable;
        synchronized (this.tertiary) {
            runnable = (Runnable) ((LinkedHashMap) this.quaternary).remove(token);
        }
        if (runnable != null) {
            ((Handler) ((PreferenceChangeListener) this.primary).handler).removeCallbacks(runnable);
        }
    }

    // depth-first topological sort of the dependency graph
    public final void visit(Object node, ArrayList sorted, HashSet visiting) {
        // A node already in sorted was fully handled earlier, so shared dependencies are not added
        // twice; contains scans the list, making each check linear.
        if (sorted.contains(node)) {
            return;
        }
        // A node still on the current path means the path loops back, e.g. A needs B and B needs
        // A.
        if (visiting.contains(node)) {
            ErrorHelper.fail("This graph contains cyclic dependencies");
            return;
        }
        visiting.add(node);
        // secondary maps each node to the list of nodes it depends on; a node with no entry counts
        // as a leaf.
        ArrayList dependencies = (ArrayList) ((SimpleMap) this.secondary).getOrDefault(node, null);
        if (dependencies != null) {
            int size = dependencies.size();
            for (int i = 0; i < size; i++) {
                visit(dependencies.get(i), sorted, visiting);
            }
        }
        visiting.remove(node);
        // Adding a node only after its dependencies puts them first: for A needing B and B needing
        // C, sorted ends as [C, B, A].
        sorted.add(node);
    }

    /**
     * Hands the runnable to the ReleaseRunnable built by the ExecutorService constructor.
     */
    public final void execute2(Runnable runnable) {
        ((ReleaseRunnable) this.primary).execute(runnable);
    }

    /**
     * Scans the list for the wrapper whose wrappedMode is this exact object, compared by identity
     * and skipping nulls. Otherwise it creates one with the stored Context and appends it, so
     * later calls with the same mode reuse it.
     */
    public final ActionModeWrapper getOrCreateTracker(ObservedValue mode) {
        ArrayList wrappers = (ArrayList) this.tertiary;
        int size = wrappers.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(i);
            if (wrapper != null && wrapper.wrappedMode == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper created = new ActionModeWrapper((Context) this.secondary, mode);
        wrappers.add(created);
        return created;
    }

    public final SystemIdRecord getSystemIdInfo(GenerationalId id) {
        String workSpecId = id.workSpecId;
        int generation = id.generation;
        // Needs the WorkDatabase_Impl constructor's layout; returns the first row matching both
        // work spec id and generation, or null when none matches.
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        PooledQuery query = PooledQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2);
        // Parameter 1 is the id, bound as NULL when absent; parameter 2 is the generation.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(workSpecId, 1);
        }
        query.bindLong(2, generation);
        database.b();
        Cursor cursor = database.m(query);
        SystemIdRecord info;
        try {
            int workSpecIdIndex = DbUtils.columnIndexOrThrow(cursor, "work_spec_id");
            int generationIndex = DbUtils.columnIndexOrThrow(cursor, "generation");
            int systemIdIndex = DbUtils.columnIndexOrThrow(cursor, "system_id");
            // Only the first row is read; any further matching rows are ignored.
            boolean moveToFirst = cursor.moveToFirst();
            String missing = null;
            info = null;
            if (moveToFirst) {
                // A NULL work_spec_id column gives the record a null id.
                String storedWorkSpecId = !cursor.isNull(workSpecIdIndex) ? cursor.getString(workSpecIdIndex) : missing;
                int storedGeneration = cursor.getInt(generationIndex);
                int systemId = cursor.getInt(systemIdIndex);
                info = new SystemIdRecord(storedWorkSpecId, storedGeneration, systemId);
            }
        } finally {
            // Closing the cursor and releasing the pooled query in finally returns both even when
            // a column lookup or read throws.
            cursor.close();
            query.release();
        }
        return info;
    }

    /**
     * The insert runs between database.c() and database.k(); p() is reached only if insert returns
     * without throwing, and k() runs in finally either way.
     */
    public final void insertSystemIdInfo(SystemIdRecord record) {
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        database.b();
        database.c();
        try {
            ((InsertAdapter) this.secondary).insert(record);
            database.p();
        } finally {
            database.k();
        }
    }

    public final boolean onMenuItemClicked(ObservedValue mode, MenuItem menuItem) {
        // Each click wraps the item in a new MenuItemWrapper, whereas menus are cached in
        // quaternary; an item that is not a CompatMenuItem fails the cast.
        return ((ActionMode.Callback) this.primary).onActionItemClicked(getOrCreateTracker(mode), new MenuItemWrapper((Context) this.secondary, (CompatMenuItem) menuItem));
    }

    public final boolean onCreateActionMode(ObservedValue mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.primary;
        ActionModeWrapper orCreateTracker = getOrCreateTracker(mode);
        SimpleMap menus = (SimpleMap) this.quaternary;
        // Menus are cached per original Menu, so repeated calls hand the callback the same
        // MenuWrapper.
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) this.secondary, (CompatMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(orCreateTracker, wrappedMenu);
    }

    public final Set getSetOf(Class cls) {
        return setOf(TypeKey.forType(cls));
    }

    public final void schedule(ObjectHolder token) {
        // The runnable is keyed by token so cancel can find it; scheduling the same token again
        // replaces the stored runnable while the earlier one stays posted on the handler.
        Runnable taskRunnable = new TaskRunnable(this, 12, token);
        synchronized (this.tertiary) {
            ((LinkedHashMap) this.quaternary).put(token, taskRunnable);
        }
        // 90 minutes
        ((Handler) ((PreferenceChangeListener) this.primary).handler).postDelayed(taskRunnable, 5400000L);
    }

    /**
     * The ReleaseRunnable is shared by execute2 and the ExecutorDispatcher; tertiary holds a
     * Handler on the main looper.
     */
    public ChildrenSelection(ExecutorService executorService) {
        this.tertiary = new Handler(Looper.getMainLooper());
        this.quaternary = new MainThreadExecutor(this, 1);
        ReleaseRunnable releaseRunnable = new ReleaseRunnable(executorService);
        this.primary = releaseRunnable;
        this.secondary = new ExecutorDispatcher(releaseRunnable);
    }

    /**
     * Sorts each declared dependency into key sets. Injection 0 goes to set keys when its type is
     * 2, else to instance keys, and injection 2 goes to deferred keys. Any other injection goes to
     * set-provider keys when its type is 2, else to provider keys.
     */
    public ChildrenSelection(Component component, DependencyContainer delegate) {
        HashSet instanceKeys = new HashSet();
        HashSet providerKeys = new HashSet();
        HashSet deferredKeys = new HashSet();
        HashSet setKeys = new HashSet();
        HashSet setProviderKeys = new HashSet();
        for (Dependency dependency : (Set<Dependency>) component.dependencies) {
            int injection = dependency.injection;
            boolean direct = injection == 0;
            TypeKey typeKey = dependency.target;
            int type = dependency.type;
            if (direct) {
                if (type == 2) {
                    setKeys.add(typeKey);
                } else {
                    instanceKeys.add(typeKey);
                }
            } else if (injection == 2) {
                deferredKeys.add(typeKey);
            } else {
                if (type == 2) {
                    setProviderKeys.add(typeKey);
                } else {
                    providerKeys.add(typeKey);
                }
            }
        }
        Set eventTypes = component.eventTypes;
        // Any declared event type makes EventEmitter requestable through get.
        if (!eventTypes.isEmpty()) {
            instanceKeys.add(TypeKey.forType(EventEmitter.class));
        }
        // The guard sets are stored as unmodifiable views, so callers cannot widen them through
        // these fields.
        this.primary = Collections.unmodifiableSet(instanceKeys);
        this.secondary = Collections.unmodifiableSet(providerKeys);
        Collections.unmodifiableSet(deferredKeys);
        this.tertiary = Collections.unmodifiableSet(setKeys);
        Collections.unmodifiableSet(setProviderKeys);
        this.quaternary = delegate;
    }

    public ChildrenSelection(Executor executor, EventStore eventStore, ItemActionListener itemActionListener, EventStore eventStore2) {
        this.primary = executor;
        this.secondary = eventStore;
        this.tertiary = itemActionListener;
        this.quaternary = eventStore2;
    }

    /**
     * primary serves both SystemIdInfo methods, and secondary performs the insert for
     * insertSystemIdInfo.
     */
    public ChildrenSelection(WorkDatabase_Impl workDatabase_Impl) {
        this.primary = workDatabase_Impl;
        this.secondary = new InsertAdapter(workDatabase_Impl, 2);
        this.tertiary = new SqlStatement(workDatabase_Impl, 0);
        this.quaternary = new SqlStatement(workDatabase_Impl, 1);
    }

    public ChildrenSelection(Integer payloadHash) {
        this.quaternary = payloadHash;
        this.primary = new OpenCallback(1, false);
        this.secondary = new HashSet();
    }

    public ChildrenSelection(MultiTypeHolder multiTypeHolder) {
        this.primary = (ArrayList) multiTypeHolder.firstValue;
        this.secondary = (ArrayList) multiTypeHolder.secondValue;
        this.tertiary = (ArrayList) multiTypeHolder.thirdValue;
        this.quaternary = (ArrayList) multiTypeHolder.fourthValue;
    }

    public ChildrenSelection(SessionItem sessionItem, ResumeMode resumeMode) {
        this.primary = sessionItem;
        this.tertiary = resumeMode;
        this.secondary = new ArticleStageItem(sessionItem);
    }

    /**
     * tertiary is a plain lock object guarding the token-to-runnable map in quaternary, which
     * schedule and cancel share.
     */
    public ChildrenSelection(PreferenceChangeListener preferenceChangeListener, ObserverSet observerSet) {
        this.primary = preferenceChangeListener;
        this.secondary = observerSet;
        this.tertiary = new Object();
        this.quaternary = new LinkedHashMap();
    }

    /**
     * tertiary collects ActionModeWrapper objects and quaternary maps each Menu to its
     * MenuWrapper.
     */
    public ChildrenSelection(Context context, ActionMode.Callback callback) {
        this.secondary = context;
        this.primary = callback;
        this.tertiary = new ArrayList();
        this.quaternary = new SimpleMap();
    }
}
