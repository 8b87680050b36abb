package unnamed;

/**
 * Result of HttpClient.sendRequest: the status code (or a local code above 999) and the content,
 * which is the open connection after a request and the parsed answer in SyncQuery.
 */
public final class HttpResult {
    public int statusCode;
    public Object content;

    public HttpResult(int statusCode, Object content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}
