/*
 * Reads a TextView's horizontal-scrolling flag through reflection, falling back to false if the
 * call cannot be made. applyBuilderOptions leaves the builder unchanged.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public class StaticLayoutHelper {
    public boolean isHorizontallyScrolling(TextView textView) {
        return ((Boolean) ReflectionUtils.invokeOrDefault(textView, Boolean.FALSE, "getHorizontallyScrolling")).booleanValue();
    }

    public void applyBuilderOptions(StaticLayout.Builder builder, TextView textView) {
    }
}
