package unnamed;

/**
 * Outcome of the machine unavailability ending request: its status and the parsed answer.
 */
public final class EndingRequestResult {
    public RequestResult status;
    public Object data;
}
