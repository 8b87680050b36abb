/*
 * Annotation kept at runtime that carries a class and a nullSafe flag, true by default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NullSafeBinding {
    boolean nullSafe() default true;

    Class value();
}
