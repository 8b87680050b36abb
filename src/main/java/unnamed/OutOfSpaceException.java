/*
 * Signals running out of room while writing to a flat byte array and wraps the
 * IndexOutOfBoundsException that detected it.
 */
package unnamed;

import java.io.IOException;

public final class OutOfSpaceException extends IOException {
  public OutOfSpaceException(final String message, final IndexOutOfBoundsException e) {
    // A non-empty message is appended after the fixed text and colon. An empty one leaves the
    // prefix with its trailing colon.
    super(
        message.length() != 0
            ? "CodedOutputStream was writing to a flat byte array and ran out of space.: "
                .concat(message)
            : new String(
                "CodedOutputStream was writing to a flat byte array and ran out of space.: "),
        e);
  }

  public OutOfSpaceException(final IndexOutOfBoundsException e) {
    super("CodedOutputStream was writing to a flat byte array and ran out of space.", e);
  }
}
