/*
 * Pairs an ItemModel fixed at construction with a replaceable listener.
 */
package unnamed;

public final class ModelHolder {

    public final ItemModel model;

    public ModelListener callback;

    public ModelHolder(ItemModel layoutModel) {
        this.model = layoutModel;
    }
}
