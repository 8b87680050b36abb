/*
 * Four modes; declaration order fixes their ordinals, with AUTO at 0.
 */
package unnamed;

public enum InputMode {
  AUTO,

  TEXT,

  BYTE,

  NUMERIC
}
