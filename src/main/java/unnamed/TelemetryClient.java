/*
 * API client that sends telemetry data by posting a task request to the client's message
 * dispatcher. The static API descriptor is built once when the class loads. The constructor
 * chooses between that descriptor and a secondary API according to its mode argument.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class TelemetryClient extends ApiClientBase {
    public static final MaintenanceTypeInfo API;

    static {
        Lock2 lock2 = new Lock2(false);
        ApiClientBuilder clientBuilder = new ApiClientBuilder(2);
        API = new MaintenanceTypeInfo("ClientTelemetry.API", clientBuilder, lock2);
    }

    public TelemetryClient(Context context, int i) {
        // Mode 1 selects the secondary API with no options and settings bound to the main looper;
        // any other mode uses the telemetry API with default options and default settings.
        super(context, i == 1 ? ApiHolder.SECONDARY_API : API, i == 1 ? null : TelemetryOptions.DEFAULT, i == 1 ? new ApiSettings(new MultiFormatHelper(5), Looper.getMainLooper()) : ApiSettings.DEFAULT);
    }

    public void sendRequest(TelemetryData telemetryData) {
        CallBuilder callBuilder = new CallBuilder(9, false);
        ApiFeature[] features = {AppSettings.TELEMETRY_FEATURE};
        callBuilder.runner = new CallBuilder(telemetryData, 17);
        ButtonState buttonState = new ButtonState(callBuilder, features, false);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        MessageDispatcher messageDispatcher = this.dispatcher;
        // Posts message code 4 carrying the call and the dispatcher's current request counter. The
        // method returns once the message is queued, and the task source is not handed back to the
        // caller.
        messageDispatcher.handler.sendMessage(messageDispatcher.handler.obtainMessage(4, new TaskRequest(new ApiTaskCall(buttonState, taskCompletionSource, this.resultMapper), messageDispatcher.requestCounter.get(), this)));
    }
}
