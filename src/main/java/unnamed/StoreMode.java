/*
 * Four storage options: never, always, only if valid, or single choice.
 */
package unnamed;

public enum StoreMode {

  NO,

  DEFAULT_STORE_ALWAYS,

  DEFAULT_STORE_IF_VALID,

  SINGLE_CHOICE

}
