package unnamed;

/** An expertise area: id, code and its description in the device locale. */
public class Expertise {
    public Integer id;
    public String code;
    public String description;
}
