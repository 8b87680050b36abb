/*
 * Returns the varargs as a fixed-size list, or Kotlin's shared EmptyList when no arguments are
 * given.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ListUtils extends AppSettings {

    public static List asList(Object... vararg){
        if(vararg.length>0)
        	return Arrays.asList(vararg);

        return kotlin.collections.EmptyList.INSTANCE;
    }
}
