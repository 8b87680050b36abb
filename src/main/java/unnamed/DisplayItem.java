/*
 * Implemented by items that expose a language tag string.
 */
package unnamed;

public interface DisplayItem {

    public String getLanguageTag();

}
