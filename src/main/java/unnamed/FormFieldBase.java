/*
 * Shared data for a form field: article values, display label, type, a required flag, the chosen
 * value, a change listener and lists of child fields and items.
 */
package unnamed;

import java.util.ArrayList;

public abstract class FormFieldBase {

    public Integer stageId;

    public Integer quantity;

    public String code;

    public String description;

    public String unit;

    public ArrayList options;

    public String label;

    public int type;

    /**
     * Fields start as optional; children is final, but items can be replaced with another list.
     */
    public boolean required = false;

    public ItemOwner value;

    public FormFieldListener listener;

    public final ArrayList children = new ArrayList<>();

    public ArrayList items = new ArrayList<>();
}
