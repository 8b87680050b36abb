/*
 * Assigns case numbers 1 to 5 to five ResponseStatus constants, indexed by ordinal; any status not
 * listed keeps 0.
 */
package unnamed;

public abstract class ResponseStatusMap {
    // Ordinal lookup table for switches over ResponseStatus.
    public static final int[] $SwitchMap$unnamed$ResponseStatus = new int[ResponseStatus.values().length];

    static {
        // Each assignment is guarded on its own, so a constant missing at runtime skips only its
        // entry and does not fail class initialization.
        try {
            $SwitchMap$unnamed$ResponseStatus[ResponseStatus.CONNESSIONE_ASSENTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ResponseStatus[ResponseStatus.JSON_PARSE_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ResponseStatus[ResponseStatus.ERRORE_SOFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ResponseStatus[ResponseStatus.ERRORE_HARD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ResponseStatus[ResponseStatus.RISPOSTA_NEGATIVA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
