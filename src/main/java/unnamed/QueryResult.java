package unnamed;

/**
 * Outcome of a request to the server's token endpoint.
 */
public enum QueryResult {
    RISPOSTA_POSITIVA,
    RISPOSTA_NEGATIVA,
    CONNESSIONE_ASSENTE,
    ERRORE_SOFT,
    ERRORE_HARD,
    JSON_PARSE_ERROR
}
