/*
 * Extends BaseCallback without adding any methods.
 */
package unnamed;

public interface LayoutCallback extends BaseCallback
{
}
