/*
 * One class serving six roles, chosen by kind, with each constructor storing different objects in
 * the generic first to fifth slots. Kind 0 is a shared local broadcast dispatcher, 1 an
 * alarm-based upload scheduler, 2 a provider that builds TaskDependencies, 3 a FontRequest
 * description, 4 a boolean with a list and map, and 5 a team count tied to a dialog. Apart from
 * toString, each method casts the slots for one kind only, so it must be called on an instance
 * from the matching constructor.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.TeamManagementDialogFragment;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

public final class RootArticleResult implements ItemActionListener, Provider {
    /**
     * Kind 0 singleton, created lazily by getInstance under LOCK.
     */
    public static RootArticleResult instance;
    public static final Object LOCK = new Object();
    public final int kind;
    public final Object second;
    public Object third;
    public Object fourth;
    public Object first;
    public Object fifth;

    /**
     * Kind 3: fifth joins authority, package and query with dashes, for example "a", "b", "q"
     * gives "a-b-q". A null certificates list fails immediately.
     */
    public RootArticleResult(String providerAuthority, String providerPackage, String query, List certificates) {
        this.kind = 3;
        this.first = providerAuthority;
        this.second = providerPackage;
        this.third = query;
        this.fourth = Objects.requireNonNull(certificates);
        this.fifth = providerAuthority + "-" + providerPackage + "-" + query;
    }

    /**
     * The check and create run under LOCK, so concurrent first calls share one instance. It is
     * built from the application context.
     */
    public static RootArticleResult getInstance(Context context) {
        RootArticleResult result;
        synchronized (LOCK) {
            result = instance;
            if (result == null) {
                result = new RootArticleResult(context.getApplicationContext());
                instance = result;
            }
        }
        return result;
    }

    /**
     * Kind 5: first is a TeamState holding the active count, and fifth is the dialog. Null user
     * sets become empty sets so pendingCount can size them.
     */
    public RootArticleResult(TeamManagementDialogFragment dialog, Integer activeCount, HashSet oldUsers, HashSet newUsers) {
        this.kind = 5;
        this.first = new TeamState();
        ((TeamState) this.first).value = activeCount;
        this.fifth = dialog;
        this.fourth = activeCount;
        if (oldUsers == null) {
            oldUsers = new HashSet();
        }
        this.second = oldUsers;
        if (newUsers == null) {
            newUsers = new HashSet();
        }
        this.third = newUsers;
    }

    /**
     * Kind 2: stores five providers that get resolves on each call.
     */
    public RootArticleResult(Provider executorProvider, Provider backendRegistryProvider, WorkRequestBuilder schedulerProvider, Provider storageProvider, Provider clockProvider) {
        this.kind = 2;
        this.first = executorProvider;
        this.second = backendRegistryProvider;
        this.third = schedulerProvider;
        this.fourth = storageProvider;
        this.fifth = clockProvider;
    }

    /**
     * Kind 1: stores the context, event store, alarm service, timestamp source and retry scheduler
     * that onItemToggled uses.
     */
    public RootArticleResult(Context context, EventStore eventStore, TimestampProvider timestampProvider, RetryScheduler retryScheduler) {
        this.kind = 1;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        this.first = context;
        this.second = eventStore;
        this.third = alarmManager;
        this.fifth = timestampProvider;
        this.fourth = retryScheduler;
    }

    @Override // unnamed.Provider
    public Object get() {
        // Each call resolves every provider again and combines the results into a new
        // TaskDependencies. Third is a WorkRequestBuilder, and both fourth and fifth are read as
        // EventStore.
        Executor executor = (Executor) ((Provider) this.first).get();
        BackendRegistry backendRegistry = (BackendRegistry) ((Provider) this.second).get();
        ItemActionListener itemActionListener = (ItemActionListener) ((WorkRequestBuilder) this.third).get();
        return new TaskDependencies(executor, backendRegistry, itemActionListener, (EventStore) ((Provider) this.fourth).get(), (EventStore) ((Provider) this.fifth).get());
    }

    @Override
    public String toString() {
        // Only kind 3 has a custom text; every other kind uses the default Object text.
        if (this.kind != 3) {
            return super.toString();
        }
        // Each inner certificate list prints in brackets, with every byte array Base64 encoded and
        // quoted.
        List<List<byte[]>> list = (List) this.fourth;
        StringBuilder sb = new StringBuilder(StringUtils2.appendTwoStrings(new StringBuilder("FontRequest {mProviderAuthority: ").append((String) this.first).append(", mProviderPackage: ").append((String) this.second).append(", mQuery: "), (String) this.third, ", mCertificates:"));
        for (int i = 0; i < list.size(); i++) {
            sb.append(" [");
            List<byte[]> list2 = list.get(i);
            for (int i2 = 0; i2 < list2.size(); i2++) {
                sb.append(" \"");
                sb.append(Base64.encodeToString(list2.get(i2), 0));
                sb.append("\"");
            }
            sb.append(" ]");
        }
        sb.append("}");
        sb.append("mCertificatesArray: 0");
        return sb.toString();
    }

    /**
     * Kind 4: wraps the value through BooleanWrapper.of, with an empty list in fourth and an empty
     * map in second.
     */
    public RootArticleResult(Boolean value) {
        this.kind = 4;
        this.fourth = new ArrayList();
        this.second = new HashMap();
        this.first = BooleanWrapper.of(value);
    }

    /**
     * Kind 0: third maps an action to its filter list, fourth queues matched broadcasts, and fifth
     * is a main-looper handler that dispatchBroadcast signals with message 1.
     */
    public RootArticleResult(Context context) {
        this.kind = 0;
        this.second = new HashMap();
        this.third = new HashMap();
        this.fourth = new ArrayList();
        this.first = context;
        this.fifth = new DispatchHandler(this, context.getMainLooper(), 1);
    }

    @Override // unnamed.ItemActionListener
    public void onItemSelected(TransportContext context, int attemptNumber) {
        // Non-forced variant, which returns early when an alarm for the same context is already
        // pending.
        onItemToggled(context, attemptNumber, false);
    }

    @Override // unnamed.ItemActionListener
    public void onItemToggled(TransportContext context, int attemptNumber, boolean force) {
        // The data URI carries the backend name, numeric priority and optional Base64 extras, so
        // PendingIntent matching tells contexts apart. attemptNumber is an extra and does not take
        // part in that match.
        Context context2 = (Context) this.first;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("backendName", context.backendName);
        Priority priority = context.priority;
        builder.appendQueryParameter("priority", String.valueOf(PriorityMapper.toValue(priority)));
        byte[] extras = context.extras;
        if (extras != null) {
            builder.appendQueryParameter("extras", Base64.encodeToString(extras, 0));
        }
        Intent intent = new Intent(context2, AlarmManagerSchedulerBroadcastReceiver.class);
        intent.setData(builder.build());
        intent.putExtra("attemptNumber", attemptNumber);
        // Unless forced, look up an existing matching broadcast PendingIntent; if one is found,
        // the upload counts as scheduled and nothing more is done.
        if (!force) {
            if (PendingIntent.getBroadcast(context2, 0, intent, Build.VERSION.SDK_INT >= 23 ? 603979776 : 536870912) != null) {
                CctLogger.warn(context, "AlarmManagerScheduler", "Upload for context %s is already scheduled. Returning...");
                return;
            }
        }
        // The delay comes from the retry scheduler, given priority, the backend's next call time
        // and the attempt. The alarm time is the timestamp source's value plus the delay, for
        // example 1000 plus 500 gives 1500.
        long nextCallTime = ((EventStore) this.second).getNextCallTime(context);
        long delay = ((RetryScheduler) this.fourth).computeDelay(priority, nextCallTime, attemptNumber);
        CctLogger.info("AlarmManagerScheduler", "Scheduling upload for context %s in %dms(Backend next call timestamp %d). Attempt %d", context, Long.valueOf(delay), Long.valueOf(nextCallTime), Integer.valueOf(attemptNumber));
        PendingIntent broadcast = PendingIntent.getBroadcast(context2, 0, intent, Build.VERSION.SDK_INT >= 23 ? 67108864 : 0);
        ((AlarmManager) this.third).set(3, ((TimestampProvider) this.fifth).getTimestamp() + delay, broadcast);
    }

    /**
     * Active count (0 when null) minus the size of second plus the size of third; for example, 5
     * active with 2 old and 1 new users gives 4.
     */
    public int pendingCount() {
        int intValue;
        Integer num = ((TeamState) this.first).value;
        if (num != null) {
            intValue = num.intValue();
        } else {
            intValue = 0;
        }
        return (intValue - ((HashSet) this.second).size()) + ((HashSet) this.third).size();
    }

    public void dispatchBroadcast(Intent intent) {
        String str;
        // Resolving and queueing run while synchronized on the second map.
        synchronized (((HashMap) this.second)) {
            String action = intent.getAction();
            String resolveTypeIfNeeded = intent.resolveTypeIfNeeded(((Context) this.first).getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            // When this intent flag bit is set, every matching step is logged.
            if ((intent.getFlags() & 8) != 0) {
                str = "LocalBroadcastManager";
            } else {
                str = null;
            }
            if (str != null) {
                Log.v("LocalBroadcastManager", "Resolving type " + resolveTypeIfNeeded + " scheme " + scheme + " of intent " + intent);
            }
            // Only filters registered under the intent's exact action are checked; if none are,
            // nothing is queued.
            ArrayList arrayList = (ArrayList) ((HashMap) this.third).get(intent.getAction());
            if (arrayList != null) {
                if (str != null) {
                    Log.v("LocalBroadcastManager", "Action list: " + arrayList);
                }
                ArrayList arrayList2 = null;
                for (int i = 0; i < arrayList.size(); i++) {
                    ReceiverFilter receiverFilter = (ReceiverFilter) arrayList.get(i);
                    if (str != null) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + receiverFilter.intentFilter);
                    }
                    // registered works as a per-pass mark, so the same filter object listed twice
                    // is collected only once.
                    if (receiverFilter.registered) {
                        if (str != null) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                    } else {
                        // A non-negative code means a match; negative codes pick the reason logged
                        // below.
                        int match = receiverFilter.intentFilter.match(action, resolveTypeIfNeeded, scheme, data, categories, "LocalBroadcastManager");
                        if (match >= 0) {
                            if (str != null) {
                                Log.v("LocalBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (arrayList2 == null) {
                                arrayList2 = new ArrayList();
                            }
                            arrayList2.add(receiverFilter);
                            receiverFilter.registered = true;
                        } else if (str != null) {
                            String str2 = "unknown reason";
                            if (match != -4) {
                                if (match != -3) {
                                    if (match != -2) {
                                        if (match == -1) {
                                            str2 = "type";
                                        }
                                    } else {
                                        str2 = "data";
                                    }
                                } else {
                                    str2 = "action";
                                }
                            } else {
                                str2 = "category";
                            }
                            Log.v("LocalBroadcastManager", "  Filter did not match: " + str2);
                        }
                    }
                }
                // Marks are cleared before queueing so the next broadcast starts unmarked. Message
                // 1 is posted only if none is pending, so several broadcasts share one handler
                // pass.
                if (arrayList2 != null) {
                    for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                        ((ReceiverFilter) arrayList2.get(i2)).registered = false;
                    }
                    ((ArrayList) this.fourth).add(new ConstraintLayoutHelper(intent, 9, arrayList2));
                    if (!((DispatchHandler) this.fifth).hasMessages(1)) {
                        ((DispatchHandler) this.fifth).sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    /**
     * Animates the dialog's active-users background from the normal color to the alert color and
     * back over 300 ms. ArgbEvaluator blends the color channels rather than the raw int, and the
     * end listener receives the normal color.
     */
    public void animateBackground() {
        TeamManagementDialogFragment teamManagementDialogFragment = (TeamManagementDialogFragment) this.fifth;
        int[] iArr = new int[3];
        int resolve = ContextCompat.getColor(MyApplication.appContext, R.color.team_management_dialog_active_users_normal_background);
        iArr[0] = resolve;
        iArr[1] = ContextCompat.getColor(MyApplication.appContext, R.color.team_management_dialog_active_users_alert_background);
        iArr[2] = resolve;
        ObjectAnimator ofInt = ObjectAnimator.ofInt(teamManagementDialogFragment.activeLayout, "backgroundColor", iArr);
        ofInt.setDuration(300);
        ofInt.setEvaluator(new ArgbEvaluator());
        ofInt.setInterpolator(new AccelerateDecelerateInterpolator());
        ofInt.addListener(new BackgroundAnimatorListener(teamManagementDialogFragment, resolve));
        ofInt.start();
    }
}
