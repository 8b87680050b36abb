/*
 * Adds nothing to the sync-key attribute value base.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeValueSkInput extends Models$AttributeValueSkOutputBase {}
