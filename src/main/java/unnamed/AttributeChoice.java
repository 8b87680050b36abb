package unnamed;

/** One choice of a list attribute, with its position in the attribute's choices. */
public class AttributeChoice {
    public String description;
    public int index;
    public boolean isSelected;
}
