/*
 * Singleton whose method a always throws ClassCastException, whatever it is given; loading the
 * class calls h10.a with "clientMetrics".
 */
package unnamed;

public final class t9 implements zq0 {

  public static final t9 a = new t9();

  static {
    h10.a("clientMetrics");
  }

  @Override
  public final void a(Object clientMetrics, Object encoderContext) {
    throw new ClassCastException();
  }
}
