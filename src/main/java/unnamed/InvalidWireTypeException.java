package unnamed;

/** Thrown when encountering an invalid wire type. */
public final class InvalidWireTypeException extends InvalidProtocolMessageException {

  public InvalidWireTypeException() {
    super("Protocol message tag had invalid wire type.");
  }
}
