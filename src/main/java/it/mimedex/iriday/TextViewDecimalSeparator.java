/*
 * Text view that displays the default locale's decimal separator.
 */
package it.mimedex.iriday;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;

public class TextViewDecimalSeparator extends TextView {
    public TextViewDecimalSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it replaces any XML text; the locale is read once here, e.g.
        // Italian gives ','.
        setText(Character.toString(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
    }
}
