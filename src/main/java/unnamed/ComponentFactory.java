/*
 * Single-method factory that builds an OpenHelper from an OpenHelperConfig.
 */
package unnamed;

public interface ComponentFactory {
    OpenHelper create(OpenHelperConfig config);
}
