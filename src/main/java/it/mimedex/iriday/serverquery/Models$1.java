/*
 * Marker class in the serverquery package with no fields or methods.
 */
package it.mimedex.iriday.serverquery;

class Models$1 {}
