/*
 * Holds mutable state that value editors share on top of FormFieldBase, with no behavior of its
 * own.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

import it.mimedex.iriday.CursorRowMapper;

public abstract class ValueEditorBase extends FormFieldBase {
    public CursorRowMapper editorButton;
    public CursorRowMapper primaryEditor;
    public BigDecimal minValue;
    public BigDecimal average;
    public BigDecimal lowerBound;
    public BigDecimal upperBound;
    public BigDecimal total;
    public BigDecimal sum;
    public ConstraintLayoutHelper valueType;
    /**
     * errors is final, so its list instance stays fixed while items2 can be replaced.
     */
    public final ArrayList errors = new ArrayList();
    public boolean enabled;
    public boolean required2;
    public String label2;
    public CursorRowMapper secondaryEditor;
    public BigDecimal step;
    public ArrayList items2 = new ArrayList();
}
