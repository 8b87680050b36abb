/*
 * Article extended with a root article id, a bom type and the list of its parent links.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class Models$ComponentArticle extends Models$BaseArticle {
    public int rootArticleId;
    public int bomType;
    public ArrayList<Models$BomParentModel> parents;
}
