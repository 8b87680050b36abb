/*
 * Message type built on GeneratedMessageLite, with three private int fields and no accessors; its
 * default instance is created and registered when the class loads. d returns a new instance, a
 * builder, message info, the default instance, the parser or a byte, chosen by mapping method
 * through MessageTypeMap.typeIndexMap.
 */
package unnamed;

public final class LiteMessage extends GeneratedMessageLite {
  public LiteMessage() {
  }
  private static volatile Parser PARSER;

  private static final LiteMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new LiteMessage();
    GeneratedMessageLite.registerDefaultInstance(LiteMessage.class, DEFAULT_INSTANCE);
  }

  public static LiteMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private int flags;
  private int total;
  private int count;

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object d(int method) {
    // method is 1-based; a table entry outside 1 to 7 goes to Errors.invalidCase and, if that
    // returns, to null.
    switch (MessageTypeMap.typeIndexMap[method - 1]) {
      case 1: {
        return new LiteMessage();
      }
      case 2: {
        return new MessageBuilder(8);
      }
      case 3: {
        Object[] objects = new Object[] {"", "", ""};
        String info = "";
        return new RawMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case 4: {
        return DEFAULT_INSTANCE;
      }
      case 5: {
        // Double-checked: the volatile PARSER is read again under the class lock, so racing
        // threads create only one ParserImpl.
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (LiteMessage.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser = new ParserImpl();
            }
          }
        }
        return parser;
      }
      case 6: {
        return (byte)1;
      }
      case 7: {
        return null;
      }
      default:
        Errors.invalidCase();
    }
    return null;
  }
}
