/*
 * Mutable holder pairing a timestamp, title texts, request and response data, index and two flags.
 */
package unnamed;

public final class StateRecord {
    public long timestamp;

    public String title;

    public String subtitle;

    public RequestData request;

    public ResponseData response;

    public int index;

    public boolean enabled;

    public boolean pending;

}
