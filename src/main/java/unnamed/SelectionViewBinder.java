package unnamed;

/** Shows the value chosen in a store movement field in the field's selected view. */
public interface SelectionViewBinder {
    void bind(Object item);
}
