package unnamed;

import it.mimedex.iriday.mes.R;

/**
 * Outcome of a sync run, stored by ordinal in the sync preferences ("esito"): NULL is the value
 * read when no sync has run yet.
 */
public enum SyncResult {
    NULL,
    SUCCESSO,
    CONNESSIONE_ASSENTE,
    LOCAL_ERROR,
    DISPOSITIVO_NON_REGISTRATO,
    IO_EXCEPTION,
    INTERNAL_SERVER_ERROR,
    UNAUTHORIZED,
    PARSE_EXCEPTION,
    DATABASE_ERROR;

    /**
     * Status codes of HttpClient: 200 ok, 401, 500; 1000 offline; 1201 an answer that is not the
     * expected JSON; the other local codes (timeout, bad address, I/O, redirect) and any other HTTP
     * status are I/O problems.
     */
    public static SyncResult getFromStatusCode(int statusCode) {
        switch (statusCode) {
            case 200:
                return SUCCESSO;
            case 401:
                return UNAUTHORIZED;
            case 500:
                return INTERNAL_SERVER_ERROR;
            case 1000:
                return CONNESSIONE_ASSENTE;
            case 1201:
                return PARSE_EXCEPTION;
            default:
                return IO_EXCEPTION;
        }
    }

    public int getErrorMessageResId() {
        switch (this) {
            case CONNESSIONE_ASSENTE:
                return R.string.http_request_no_connection;
            case UNAUTHORIZED:
            case DISPOSITIVO_NON_REGISTRATO:
                return R.string.http_request_unauthorized;
            case INTERNAL_SERVER_ERROR:
                return R.string.http_request_internal_server_error;
            case PARSE_EXCEPTION:
                return R.string.http_request_unexpected_response;
            case IO_EXCEPTION:
                return R.string.http_request_io_exception;
            default:
                return R.string.errore;
        }
    }
}
