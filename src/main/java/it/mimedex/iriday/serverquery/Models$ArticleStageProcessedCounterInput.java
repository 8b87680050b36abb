/*
 * Adds no fields to the proper quantity input shape it inherits.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageProcessedCounterInput extends Models$ProperQuantityInput {}
