/*
 * Three error categories: not enough space, library exception, or generic.
 */
package unnamed;

public enum ErrorKind {

  NOT_ENOUGH_SPACE,

  LIBRARY_EXCPETION,

  GENERIC

}
