package unnamed;

import java.util.ArrayList;

import it.mimedex.iriday.CursorUtils;
import it.mimedex.iriday.ImageState;

/** A component of the stage's article (with its model, "base", article) and the causals it can be rejected for. */
public final class RejectedComponentRow {
    public int articleId;
    public String code;
    public String description;
    public Integer baseArticleId;
    public String baseCode;
    public String baseDescription;
    public ImageState image = new ImageState();
    public CursorUtils unit;
    public final ArrayList<StopCausal> causals = new ArrayList<>();
    public boolean expanded;
}
