package it.mimedex.iriday;

/** What PrintActivity prints a label for (intent extra "target"). */
public enum PrintTarget {
    ARTICLE,
    ARTICLE_STAGE
}
