/*
 * Abstract horizontal scroll view that also listens for adapter item selection; it is constructed
 * with a null context.
 */
package unnamed;

import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

public abstract class SpinnerScrollView extends HorizontalScrollView implements AdapterView.OnItemSelectedListener {

	protected SpinnerScrollView() {
		super(null);
	}

}
