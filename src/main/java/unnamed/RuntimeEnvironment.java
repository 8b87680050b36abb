package unnamed;

/** Reflectively-determined features of your runtime environment. */
public abstract class RuntimeEnvironment
{
  /** Whether we're actually running on Android at the moment. */
  public static boolean isRealAndroid()
  {
    // Both checks must hold: the libcore class must have loaded and Robolectric must be absent
    // from the classpath.
    return MEMORY_CLASS != null && !ROBOLECTRIC_PRESENT;
  }

  public static final Class<?> MEMORY_CLASS;

  static
  {
    Class<?> mc = null;
    try
    {
      // Throwable is caught so that any loading failure, not just a missing class, leaves the
      // field null.
      mc = Class.forName("libcore.io.Memory");
    }
    catch (Throwable ignored)
    {
      // ignored
    }
    MEMORY_CLASS = mc;
  }

  public static final boolean ROBOLECTRIC_PRESENT;

  static
  {
    boolean rpresent;
    Class<?> rc;
    try
    {
      rc = Class.forName("org.robolectric.Robolectric");
      // Class.forName never returns null, so this is true whenever the lookup succeeds.
      rpresent = rc != null;
    }
    catch (Throwable e)
    {
      // ignored
      rpresent = false;
    }
    ROBOLECTRIC_PRESENT = rpresent;
  }
}
