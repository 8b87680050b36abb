/*
 * Concrete document type that adds nothing to its abstract base.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$Document extends Models$DocumentBase {}
