/*
 * Enumerates the outcomes of an HTTP request. Each outcome maps to a string resource, and a
 * numeric status code can be turned into an outcome.
 */
package unnamed;

import it.mimedex.iriday.mes.R;

public enum RequestResult {
    NOT_EXECUTED,
    ONGOING,
    SUCCEEDED,
    NO_CONNECTION,
    NOT_FOUND,
    IO_EXCEPTION,
    TIMEOUT,
    INTERNAL_SERVER_ERROR,
    UNAUTHORIZED,
    PARSE_EXCEPTION,
    GENERIC_ERROR;

    public int getMessageResId() {
        // NOT_FOUND shares the internal-server-error message. GENERIC_ERROR has no case of its
        // own, so it falls to the default branch and gets the generic error string.
        switch (this) {
            default:
                return R.string.errore;
            case NOT_EXECUTED:
                return R.string.http_request_not_sent;
            case ONGOING:
                return R.string.http_request_sent;
            case SUCCEEDED:
                return R.string.http_request_succeeded;
            case NO_CONNECTION:
                return R.string.http_request_no_connection;
            case IO_EXCEPTION:
                return R.string.http_request_io_exception;
            case TIMEOUT:
                return R.string.http_request_timeout;
            case INTERNAL_SERVER_ERROR:
            case NOT_FOUND:
                return R.string.http_request_internal_server_error;
            case UNAUTHORIZED:
                return R.string.http_request_unauthorized;
            case PARSE_EXCEPTION:
                return R.string.http_request_unexpected_response;
        }
    }

    /**
     * Codes 200, 401, 404 and 500 map to their named results, and 1000 and 1002 give NO_CONNECTION
     * and TIMEOUT. Codes 502, 1004, 1005 and 1101 all give IO_EXCEPTION, and any other code, such
     * as 403, gives GENERIC_ERROR. NOT_EXECUTED, ONGOING and PARSE_EXCEPTION never come from this
     * method.
     */
    public static RequestResult getResultFromStatusCode(int req) {
        switch (req) {
            case 200:
                return SUCCEEDED;
            case 401:
                return UNAUTHORIZED;
            case 404:
                return NOT_FOUND;
            case 500:
                return INTERNAL_SERVER_ERROR;
            case 1000:
                return NO_CONNECTION;
            case 1002:
                return TIMEOUT;
            case 1004:
            case 1005:
            case 1101:
            case 502:
                return IO_EXCEPTION;
            default:
                return GENERIC_ERROR;
        }

    }
}
