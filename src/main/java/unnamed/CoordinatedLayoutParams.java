/*
 * RecyclerView layout params that add a span index and a position.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class CoordinatedLayoutParams extends androidx.recyclerview.widget.RecyclerView.LayoutParams {
	public int spanIndex;
	public int position;
	
	public CoordinatedLayoutParams(int width, int height) {
		super(width, height);
		// Only this constructor sets spanIndex to -1. The other constructors leave both fields at
		// the Java default of 0.
		this.spanIndex = -1;
		this.position = 0;
	}
	
	public CoordinatedLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoordinatedLayoutParams(ViewGroup.LayoutParams source) {
		super(source);
	}
	
	public CoordinatedLayoutParams(ViewGroup.MarginLayoutParams source) {
		super(source);
	}
}
