package it.mimedex.iriday;

/** The COMPONENTI tab's data as last loaded. */
public class ProducedCache {
    public DetailsSummary article = new DetailsSummary();
}
