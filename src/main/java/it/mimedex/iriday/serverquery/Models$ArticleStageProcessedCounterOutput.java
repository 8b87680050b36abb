/*
 * Adds no fields to the proper quantity output shape it inherits.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageProcessedCounterOutput extends Models$ProperQuantityOutput {}
