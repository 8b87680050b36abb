package unnamed;

/**
 * Answer of HttpClient.fetchResponse: the HTTP status (or a local code above 999, see HttpClient)
 * and the body text (null when there is none).
 */
public final class HttpResponse {
    public int statusCode;
    public String body;
}
