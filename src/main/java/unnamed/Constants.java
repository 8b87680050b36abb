/*
 * Loading the class sets DEFAULT to 0 and runs Startup.INSTANCE.initialize().
 */
package unnamed;

public abstract class Constants {

    public final static int DEFAULT;

    static {

        DEFAULT = 0;

        Startup.INSTANCE.initialize();

    }

}
