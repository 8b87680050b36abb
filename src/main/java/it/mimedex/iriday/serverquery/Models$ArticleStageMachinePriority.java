/*
 * Priority of one machine for one article stage, held as a double.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageMachinePriority {
    public int _id;
    public int articleStageId;
    public int machineId;
    public double priority;
}
