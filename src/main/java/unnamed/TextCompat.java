/*
 * Thin static wrappers over TextView, PrecomputedText and DecimalFormatSymbols methods, each a
 * single call with no added logic.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextCompat {

	public static CharSequence toCharSequence(PrecomputedText precomputedText) {
		// PrecomputedText is itself a CharSequence, so it is returned unchanged.
		return precomputedText;
	}

	public static String[] digitStringsOf(DecimalFormatSymbols decimalFormatSymbols) {
		return decimalFormatSymbols.getDigitStrings();
	}

	public static PrecomputedText.Params textMetricsParamsOf(TextView textView) {
		return textView.getTextMetricsParams();
	}

	public static void setBaselineTopHeight(TextView textView, int i) {
		textView.setFirstBaselineToTopHeight(i);
	}
}
