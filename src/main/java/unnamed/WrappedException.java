/*
 * Runtime exception that carries a required FailureSource with its cause. A null owner throws
 * NullPointerException.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
  public final FailureSource owner;
  public final Throwable cause;

  public WrappedException(FailureSource owner, Throwable cause) {
    super(cause);
    if (owner == null) throw new NullPointerException();
    this.owner = owner;
    this.cause = cause;
  }

  @Override
  public final Throwable getCause() {
    return cause;
  }
}
