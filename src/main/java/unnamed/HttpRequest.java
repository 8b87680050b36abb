package unnamed;

/**
 * A JSON POST to the server run in the background by JsonRequestTask. The listener gets the
 * response on the main thread, once; state tells the screens where the request stands.
 */
public final class HttpRequest {
    public final String url;
    public final HttpClient client = new HttpClient();
    public HttpResponse response;
    public LoadState state = LoadState.NOT_EXECUTED;
    public OnResultListener listener;
    public JsonRequestTask task;

    public HttpRequest(String url, OnResultListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void send(String json) {
        state = LoadState.ONGOING;
        task = new JsonRequestTask(this, json);
        task.execute();
    }

    /** Gives the request up: no response is delivered to the listener any more. */
    public void cancel() {
        listener = null;
        state = LoadState.CANCELLED;
        if (task != null) {
            task.cancel(true);
        }
    }
}
