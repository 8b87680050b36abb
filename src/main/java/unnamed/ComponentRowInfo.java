package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.BomType;
import it.mimedex.iriday.ImageState;

/** Article data shared by the parent and the component rows of the COMPONENTI tab. */
public class ComponentRowInfo {
    public int articleId;
    public String articleCode;
    public Integer modelArticleId;
    public String modelArticleCode;
    public String unitCode;
    public String description;
    public BomType bomType;
    public ImageState image;
    public String totalQuantity;
    public int position;
    public BigDecimal quantity;
}
