/*
 * Rejection cause with article and stage flags; the type and stage id sets hold no duplicates.
 */
package it.mimedex.iriday.serverquery;

import java.util.HashSet;

public class Models$RejectedCausal {
    public int _id;
    public boolean isForArticle;
    public boolean isForArticleStage;
    public HashSet<Integer> articleTypesIds;
    public HashSet<Integer> stagesIds;
    public boolean isHidden;
}
