package unnamed;

import java.util.Locale;

/**
 * A list of locales.
 */
public interface LocaleCollection {
    /**
     * Returns whether this list has no locales.
     */
    boolean isEmpty();

    /**
     * Returns the wrapped locale list object.
     */
    Object unwrap();

    /**
     * Returns the language tags of the locales in this list.
     */
    String toLanguageTags();

    /**
     * Returns the locale at the given index.
     */
    Locale get(int index);

    /**
     * Returns number of locales in this list.
     */
    int size();
}
