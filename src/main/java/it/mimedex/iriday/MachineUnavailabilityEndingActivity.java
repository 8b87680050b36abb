/*
 * Shows the screen that ends a machine unavailability, with a headless session fragment holding
 * the request and its outcome. The headless fragment gets the launch extras, read as machineId and
 * machineCode. It owns the HttpRequest and an EndingRequestResult that stays NOT_EXECUTED until a
 * response arrives. onResult turns the HTTP response into a status and data. On success it writes
 * the returned start and end timestamps into the local machine unavailability rows, then refreshes
 * the content fragment if the activity is resumed.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.serverquery.Models$MachineUnavailability;

import unnamed.EndingRequestResult;
import unnamed.HttpRequest;
import com.google.gson.Gson;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.HttpResponse;
import unnamed.RequestResult;
import unnamed.OnResultListener;

public class MachineUnavailabilityEndingActivity extends BaseMesActivity {

    static {
        DebugLog.makeLogTag("MachineUnavEndAct");
    }

    public MachineUnavailabilityHeadlessFragment headlessFragment;
    public MachineUnavailabilityEndingFragment contentFragment;

    @Override
    public final SessionFragment getSessionState() {
        return headlessFragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_machine_unavailabitily_ending);
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);

        final FragmentManager fm = getFragmentManager();
        // The headless fragment is looked up by tag before creating one, so an existing instance
        // and its request are reused.
        headlessFragment = (MachineUnavailabilityHeadlessFragment) fm.findFragmentByTag("MachineUnavailabilityEndingHeadless");
        if (headlessFragment == null) {
            headlessFragment = new MachineUnavailabilityHeadlessFragment();
            Bundle args = getIntent().getExtras();
            headlessFragment.setArguments(args);
            fm.beginTransaction().add(headlessFragment, "MachineUnavailabilityEndingHeadless").commit();
        }

        // The content fragment is added only on first creation; otherwise the restored one is
        // taken from the container.
        if (savedInstanceState == null) {
            contentFragment = new MachineUnavailabilityEndingFragment();
            fm.beginTransaction().add(R.id.container, contentFragment).commit();
        } else {
            contentFragment = (MachineUnavailabilityEndingFragment) fm.findFragmentById(R.id.container);
        }
    }

    public static class MachineUnavailabilityHeadlessFragment extends SessionFragment implements OnResultListener {

        static {
            DebugLog.makeLogTag("MachineUnavEndHeadless");
        }

        public int machineId;
        public String machineCode;
        public HttpRequest task;
        /**
         * Final and created in the constructor, so fragment code can read result.status at any
         * time.
         */
        public final EndingRequestResult result;

        public MachineUnavailabilityHeadlessFragment() {
            EndingRequestResult ai = new EndingRequestResult();
            // Until onResult runs, the status reads NOT_EXECUTED.
            ai.status = RequestResult.NOT_EXECUTED;
            result = ai;
        }

        @Override
        public final void onResult(HttpResponse ps) {
            // Any response, even a failed one, restarts the session expiry.
            restartExpiryTimer();
            // Interpreta la risposta del server
            if (ps == null) {
                // A null response is treated as a parse failure. Otherwise the status comes from
                // the HTTP status code, and only a SUCCEEDED status leads to parsing the body.
                result.status = RequestResult.PARSE_EXCEPTION;
            } else if ((result.status = RequestResult.getResultFromStatusCode(ps.statusCode)) == RequestResult.SUCCEEDED) {
                try {
                    result.data = (MachineUnavailabilityEndingModels$HttpInput) new Gson()
                            .fromJson(ps.body, TypeToken.get(MachineUnavailabilityEndingModels$HttpInput.class));
                } catch (Exception e) {
                    // A body Gson cannot read turns a success into PARSE_EXCEPTION, so the
                    // database update below is skipped.
                    result.status = RequestResult.PARSE_EXCEPTION;
                    ErrorLogger.saveException(e, true);
                }
            }
            if ((RequestResult) result.status == RequestResult.SUCCEEDED) {
                MachineUnavailabilityEndingModels$HttpInput input = (MachineUnavailabilityEndingModels$HttpInput) result.data;
                if (input != null && input.machineUnavailabilities != null) {
                    ContentResolver cr = MyApplication.appContext.getContentResolver();
                    for (Models$MachineUnavailability item : input.machineUnavailabilities) {
                        ContentValues values = new ContentValues();
                        values.put("StartTimestamp", Long.valueOf(item.startTimestamp));
                        values.put("EndTimestamp", item.endTimestamp);
                        // Each returned item updates the row with its own _id; for example, _id 42
                        // gives the selection "_id = 42". Items with no matching row change
                        // nothing.
                        cr.update(IridayProvider.UriTarget.MACHINE_UNAVAILABILITIES.getUri(), values, "_id = " + item._id, null);
                    }
                }
            }
            Activity act = getActivity();
            if (act != null) {
                MachineUnavailabilityEndingActivity _this = (MachineUnavailabilityEndingActivity) act;
                // The content fragment is refreshed only while the activity is resumed, and only
                // if the fragment is still attached to one.
                if (_this.resumed) {
                    _this.contentFragment.refresh();
                }
            }
        }

        @Override
        public final boolean isExpiryOnHold() {
            // On hold once the expiry is stopped, and while a request is still running.
            return !expiryArmable || (task != null && task.state == LoadState.ONGOING);
        }

        public final void cancelTask() {
            // Does nothing when no request was ever started.
            if (task != null) {
                task.cancel();
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // Falls back to -1 when the extras carry no machineId.
            machineId = args.getInt("machineId", -1);
            machineCode = args.getString("machineCode");
        }

        @Override
        public final void onDestroy() {
            // Cancels an unfinished request when the fragment is finally destroyed.
            if (task != null) {
                task.cancel();
            }
            super.onDestroy();
        }
    }
}
