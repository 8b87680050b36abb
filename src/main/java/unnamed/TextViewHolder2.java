package unnamed;

import android.view.View;
import android.widget.TextView;

public final class TextViewHolder2 extends BaseViewHolder {
    /**
     * The constructor does not set this; callers assign it afterwards.
     */
    public TextView textView;
    
    public TextViewHolder2(View view) {
        super(view);
    }
}
