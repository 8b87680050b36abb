/*
 * Declares an empty final class with no members or behaviour.
 */
package it.mimedex.iriday;

public final class Placeholder {
}
