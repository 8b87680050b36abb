/*
 * Supplies a translated name and a list of alternate names for a reflected Field.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.List;

public interface FieldNameAlternatives {
    List alternateNames(Field field);

    String translateName(Field field);
}
