/*
 * Mutable state for one record row, with public fields that callers read and write directly. Every
 * field except expanded and total starts as null, expanded starts false, and total starts at
 * BigDecimal.ZERO so amounts can be added without a null check.
 */
package unnamed;

import android.util.SparseArray;

import it.mimedex.iriday.CursorRecord;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class RecordState {
    public ArticleImage image;
    public final SparseArray subItems;
    public final ArrayList items = new ArrayList();
    public boolean expanded = false;
    public int position;
    public Integer sortOrder = null;
    public BigDecimal total = BigDecimal.ZERO;
    public String code = null;
    public String name = null;
    public Integer quantity = null;
    public CursorRecord unit = null;
    public String description = null;
    public String notes = null;

    public RecordState() {
        // Each instance gets its own subItems and image, so no two records share them.
        this.subItems = new SparseArray();
        this.image = new ArticleImage();
    }
}
