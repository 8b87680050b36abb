package unnamed;

/** HTTP verb of a server request. */
public enum HttpMethod {
    GET,
    POST
}
