package unnamed;

/** A view-params field: its char position in the topic's flag string and its value when the string does not reach it. */
public interface ParamField {
    int getPos();

    boolean getDefaultValue();
}
