package it.mimedex.iriday;

import java.util.ArrayList;

/** Rows of the COMPONENTI tab: the parent article, then its components. */
public class DetailsSummary {
    public ArrayList rows = new ArrayList();
}
