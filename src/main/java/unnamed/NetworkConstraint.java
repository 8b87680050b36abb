/*
 * Six network conditions, from no requirement to specific kinds of connection.
 */
package unnamed;

public enum NetworkConstraint {
   NOT_REQUIRED,
   CONNECTED,
   UNMETERED,
   NOT_ROAMING,
   METERED,
   TEMPORARILY_UNMETERED
}
