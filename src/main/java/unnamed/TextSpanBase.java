package unnamed;

import android.text.style.ReplacementSpan;

/**
 * Base class for replacement spans.
 */
public abstract class TextSpanBase extends ReplacementSpan {

}
