/*
 * Pairs an article stage id with an equipment id, and subclasses add their own data to it.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageForEquipmentIdentifier {
    public int articleStageId;
    public int equipmentId;
}
