/*
 * Pairs an integer code with a label, falling back to the code's decimal text (code 7 gives "7")
 * when the label is null or empty.
 */
package unnamed;

import android.text.TextUtils;

public final class NamedCode {
    public final String label;
    public final int code;
    public NamedCode(String label, int code) {
	this.code = code;
	this.label = TextUtils.isEmpty(label) ? Integer.toString(code) : label;
    }
}
