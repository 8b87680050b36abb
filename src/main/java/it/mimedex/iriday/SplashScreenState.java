package it.mimedex.iriday;

/**
 * States of the splash screen, in the order whose ordinals SplashBaseActivity switches on.
 */
public enum SplashScreenState {
    START,
    RICHIESTA_PERMESSI,
    INIZIALIZZAZIONE,
    ERRORE_INIZIALIZZAZIONE,
    LOGIN,
    LOGIN_AVVIATO,
    LOGIN_EFFETTUATO,
    SYNC,
    ERRORE_SYNC,
    FINISH
}
