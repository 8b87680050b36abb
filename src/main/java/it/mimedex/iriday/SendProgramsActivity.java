/*
 * Runs the send-programs screen, where a headless fragment holds the request and its result and a
 * visible SendProgramsFragment shows them. The activity creates the headless fragment once and
 * passes the launching intent's extras as its arguments. The fragment reads the article stage, the
 * machine and the login expiration from those arguments. When the HTTP response arrives in
 * onResult, the fragment maps the status code and parses the JSON body into the shared state. It
 * asks the visible fragment to redraw only while the activity is resumed, and destroying the
 * fragment cancels any request still running.
 */
package it.mimedex.iriday;

import android.app.FragmentManager;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.mes.R;
import unnamed.HttpRequest;
import unnamed.OnResultListener;
import com.google.gson.Gson;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.HttpResponse;
import unnamed.RequestResult;

public class SendProgramsActivity extends BaseMesActivity {
    static {
        DebugLog.makeLogTag("SendProgAct");
    }

    public static class SendProgramsHeadlessFragment extends SessionFragment implements OnResultListener {
        static {
            DebugLog.makeLogTag("SendProgHeadless");
        }
        public int articleStageId;
        public int machineId;
        /**
         * Final and built in the constructor with status NOT_EXECUTED, so the status view can read
         * it before any request has been made.
         */
        public final SendProgramsState state;
        /**
         * May be null before a send starts, so cancelRequest and isExpiryOnHold both check it
         * first.
         */
        public HttpRequest request;

        public SendProgramsHeadlessFragment() {
            SendProgramsState holder = new SendProgramsState();
            holder.status = RequestResult.NOT_EXECUTED;
            state = holder;
        }

        @Override
        public final int getLoginExpiration() {
            // Falls back to 0 when the launching intent carried no loginExpiration.
            return getArguments().getInt("loginExpiration", 0);
        }

        @Override
        public final boolean isExpiryOnHold() {
            // The login expiry waits while expiryArmable is false or while a send is still
            // ONGOING, so a slow upload cannot log the user out mid-request.
            return !expiryArmable || ((request != null) && (request.state == LoadState.ONGOING));
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // -1 marks an argument missing from the intent.
            articleStageId = getArguments().getInt("articleStageId", -1);
            machineId = getArguments().getInt("machineId", -1);
        }

        @Override
        public final void onDestroy() {
            // Stops any request still running before the fragment goes away.
            cancelRequest();
            super.onDestroy();
        }

        public final void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }

        @Override
        public final void onResult(HttpResponse reader) {
            // Every response, including a null or failed one, restarts the expiry timer.
            restartExpiryTimer();
            if (reader == null) {
                state.status = RequestResult.PARSE_EXCEPTION;
            } else if ((state.status = RequestResult.getResultFromStatusCode(reader.statusCode)) == RequestResult.SUCCEEDED) {
                try {
                    SendProgramsModels$HttpInput input = (SendProgramsModels$HttpInput) new Gson()
                            .fromJson(reader.body, TypeToken.get(SendProgramsModels$HttpInput.class));
                    state.response = input;
                    // A body without isError counts as a parse failure, even though the parsed
                    // object is still stored in state.response.
                    if (input.isError == null) {
                        state.status = RequestResult.PARSE_EXCEPTION;
                    }
                } catch (Exception e) {
                    // Gson returns null for a null body, so input.isError then throws and lands
                    // here too; malformed JSON does the same, and both count as PARSE_EXCEPTION.
                    state.status = RequestResult.PARSE_EXCEPTION;
                    ErrorLogger.saveException(e, true);
                }
            }
            // getActivity is null while detached; the result then just stays in state, and the
            // view is touched only while the activity is resumed.
            if (getActivity() != null) {
                SendProgramsActivity activity = (SendProgramsActivity) getActivity();
                if (activity.resumed) activity.programsFragment.updateStatusView();
            }
        }
    }

    public SendProgramsHeadlessFragment headlessFragment;
    public SendProgramsFragment programsFragment;

    @Override
    public final void onDataChanged(boolean userChanged) {

    }

    @Override
    public final SessionFragment getSessionState() {
        return headlessFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_programs);
        setFinishOnTouchOutside(false);

        FragmentManager fm = getFragmentManager();

        // If the fragment manager already holds a headless fragment under this tag, it is reused;
        // otherwise a new one is created with the intent's extras as its arguments.
        headlessFragment = (SendProgramsHeadlessFragment) fm.findFragmentByTag("SendProgramHeadless");
        if (headlessFragment == null) {
            headlessFragment = new SendProgramsHeadlessFragment();
            headlessFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(headlessFragment, "SendProgramHeadless")
                    .commit();
        }

        // The content fragment is added only on a fresh start; after recreation the fragment
        // manager has restored it, so it is looked up in the container instead.
        if (savedInstanceState == null) {
            programsFragment = new SendProgramsFragment();
            fm.beginTransaction()
                    .add(R.id.container, programsFragment)
                    .commit();
        }
        else {
            programsFragment = (SendProgramsFragment) fm.findFragmentById(R.id.container);
        }
    }
}
