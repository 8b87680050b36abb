/*
 * Pairs a fixed RowType owner with settable stock item, article and response fields.
 */
package unnamed;

public final class ComponentHolder {

	public final RowType owner;
	
	public StockItem stockItem;
	public ArticleItem article;
	public HttpResponse response;
	
	public ComponentHolder(RowType owner) {
		this.owner = owner;
	}
}
