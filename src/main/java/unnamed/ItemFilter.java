/*
 * Base for filters sharing a FilterContext; subclasses decide item acceptance, WorkSpec matching
 * and a count.
 */
package unnamed;

public abstract class ItemFilter {
    public final FilterContext options;
    public ItemFilter(FilterContext options) {
	this.options = options;
    }
    public abstract boolean accepts(Object item);
    public abstract boolean matches(WorkSpec workSpec);
    public abstract int getCount();
}
