/*
 * Draws a vertical and a horizontal scrollbar, each a thumb over a track, on top of a
 * RecyclerView, and tracks their show, drag and hide states. The constructor attaches the object
 * as item decoration, touch listener and scroll listener. setState controls visibility: any shown
 * state fades the bars in through fadeAnimator and posts hideRunnable after a delay. onDrawOver
 * draws only while fadeState is nonzero. In right-to-left layouts the vertical bar moves to the
 * left edge and its thumb is mirrored.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Draws drawable-based scroll thumbs and tracks over a RecyclerView.
 */
public final class FastScroller extends ItemDecoration
{
	public       RecyclerView recyclerView;
	public final int          verticalThumbWidth;
	public       int          verticalThumbHeight;
	public       int          viewWidth    = 0;
	public       int          viewHeight   = 0;
	// Dimensions of the scrollbar track.
	public final int          verticalTrackWidth;
	public       int          horizontalThumbWidth;
	public final int          horizontalThumbHeight;
	public       int          verticalThumbCenterY;
	public       int          horizontalThumbCenterX;
	public       float        verticalPosition;
	public       float        horizontalPosition;
	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent)
	{
		// When the view size has changed since the last frame, the new size is stored, the state
		// resets to hidden and nothing is drawn this frame.
		if (this.viewWidth != this.recyclerView.getWidth() || this.viewHeight != this.recyclerView
				.getHeight())
		{
			this.viewWidth = this.recyclerView.getWidth();
			this.viewHeight = this.recyclerView.getHeight();
			setState(0);
			return;
		}
		// fadeState 0 means nothing is drawn. Any other value draws whichever bars are flagged
		// visible.
		if (this.fadeState != 0)
		{
			if (this.verticalVisible)
			{
				int viewWidth = this.viewWidth;
				// The vertical bar sits on the right edge. Its thumb top is the center minus half
				// its height, so center 300 and height 80 give top 260.
				drawVerticalScrollbar(canvas, viewWidth - this.verticalThumbWidth,
						this.verticalThumbCenterY - this.verticalThumbHeight / 2);
			}
			if (this.horizontalVisible)
			{
				drawHorizontalScrollbar(canvas, this.viewHeight - this.horizontalThumbHeight,
						this.horizontalThumbCenterX - this.horizontalThumbWidth / 2);
			}
		}
	}
	/**
	 * Bounds are set at the origin and the canvas is translated instead. Every translate and scale
	 * is undone before returning, so later decorations draw without the shift.
	 */
	private void drawVerticalScrollbar(Canvas canvas, int left, int top)
	{
		Drawable verticalThumb = this.verticalThumbDrawable;
		Drawable verticalTrack = this.verticalTrackDrawable;
		verticalThumb.setBounds(0, 0, this.verticalThumbWidth, this.verticalThumbHeight);
		verticalTrack.setBounds(0, 0, this.verticalTrackWidth, this.viewHeight);
		WeakHashMap registry = ViewCompatRegistry.registry;
		if (this.recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
		{
			verticalTrack.draw(canvas);
			// Right-to-left: the track stays at x 0. Translating by the thumb width and then
			// scaling x by -1 mirrors the thumb into the span from 0 to the thumb width.
			canvas.translate(this.verticalThumbWidth, top);
			canvas.scale(-1.0f, 1.0f);
			verticalThumb.draw(canvas);
			canvas.scale(-1.0f, 1.0f);
			canvas.translate(-this.verticalThumbWidth, -top);
		}
		else
		{
			canvas.translate(left, 0.0F);
			verticalTrack.draw(canvas);
			canvas.translate(0.0F, top);
			verticalThumb.draw(canvas);
			canvas.translate(-left, -top);
		}
	}
	/**
	 * Draws the track across the full view width at the given top, then the thumb at the given
	 * left, and undoes both shifts at the end.
	 */
	private void drawHorizontalScrollbar(Canvas canvas, int top, int left)
	{
		Drawable horizontalThumb = this.horizontalThumbDrawable;
		Drawable horizontalTrack = this.horizontalTrackDrawable;
		horizontalThumb.setBounds(0, 0, this.horizontalThumbWidth, this.horizontalThumbHeight);
		horizontalTrack.setBounds(0, 0, this.viewWidth, this.horizontalTrackHeight);
		canvas.translate(0.0F, top);
		horizontalTrack.draw(canvas);
		canvas.translate(left, 0.0F);
		horizontalThumb.draw(canvas);
		canvas.translate(-left, -top);
	}
	public static final int[] PRESSED_STATE_SET          = {android.R.attr.state_pressed};
	public static final int[] EMPTY_STATE_SET            = new int[0];
	private static final int   STATE_HIDDEN               = 0;
	private static final int   STATE_VISIBLE              = 1;
	private static final int   STATE_DRAGGING             = 2;
	public final StateListDrawable verticalThumbDrawable;
	public final Drawable          verticalTrackDrawable;
	public final StateListDrawable horizontalThumbDrawable;
	public final Drawable          horizontalTrackDrawable;
	public final int               margin;
	public final int               inset;
	public final int                       horizontalTrackHeight;
	public       boolean                   verticalVisible      = false;
	public       boolean                   horizontalVisible    = false;
	public       int                       scrollState          = STATE_HIDDEN;
	public       int                       pendingScrollState   = STATE_HIDDEN;
	/**
	 * Two-element start and end ranges, which computeScrollDelta reads as range[0] and range[1].
	 */
	public final int[] verticalRange          = new int[2];
	public final int[] horizontalRange        = new int[2];
	public final ValueAnimator fadeAnimator;
	/**
	 * fadeState 0 draws nothing and lets animateShow start a fade-in. State 3 is cancelled and
	 * reversed by animateShow. Any other value makes animateShow return.
	 */
	public int         fadeState = 0;
	/**
	 * Posted on the RecyclerView to hide the bars after a delay. It is removed whenever a new
	 * state changes the schedule.
	 */
	public final ActionRunner        hideRunnable         = new ActionRunner(this, 10);
	public FastScroller(RecyclerView recyclerView, StateListDrawable verticalThumbDrawable,
			Drawable verticalTrackDrawable, StateListDrawable horizontalThumbDrawable,
			Drawable horizontalTrackDrawable, int defaultWidth, int margin, int inset)
	{
		this.fadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		ScrollActionDispatcher scrollBarListener = new ScrollActionDispatcher(this, 3);
		this.verticalThumbDrawable = verticalThumbDrawable;
		this.verticalTrackDrawable = verticalTrackDrawable;
		this.horizontalThumbDrawable = horizontalThumbDrawable;
		this.horizontalTrackDrawable = horizontalTrackDrawable;
		// Each size is the larger of defaultWidth and the drawable's intrinsic width, so
		// defaultWidth 8 and intrinsic width 12 give 12.
		this.verticalThumbWidth = Math.max(defaultWidth, verticalThumbDrawable.getIntrinsicWidth());
		this.verticalTrackWidth = Math.max(defaultWidth, verticalTrackDrawable.getIntrinsicWidth());
		this.horizontalThumbHeight = Math.max(defaultWidth, horizontalThumbDrawable.getIntrinsicWidth());
		this.horizontalTrackHeight = Math.max(defaultWidth, horizontalTrackDrawable.getIntrinsicWidth());
		this.margin = margin;
		this.inset = inset;
		verticalThumbDrawable.setAlpha(255);
		verticalTrackDrawable.setAlpha(255);
		this.fadeAnimator.addListener(new FadeListener(this));
		this.fadeAnimator.addUpdateListener(new AnimatorUpdateHandler(this, 1));
		// A null recyclerView matches the still-unset field and returns without attaching
		// anything.
		RecyclerView previous = this.recyclerView;
		if (previous == recyclerView)
		{
			return;
		}
		// detach from a previously attached view
		if (previous != null)
		{
			ArrayList itemDecorations = previous.mItemDecorations;
			LayoutManager layout = previous.mLayout;
			if (layout != null)
			{
				layout.assertNotInLayoutOrScroll("Cannot remove item decoration during a scroll  or layout");
			}
			itemDecorations.remove(this);
			if (itemDecorations.isEmpty())
			{
				previous.setWillNotDraw(previous.getOverScrollMode() == View.OVER_SCROLL_NEVER);
			}
			previous.markItemDecorInsetsDirty();
			previous.requestLayout();
			RecyclerView current = this.recyclerView;
			current.mOnItemTouchListeners.remove(this);
			if (current.mInterceptingOnItemTouchListener == this)
			{
				current.mInterceptingOnItemTouchListener = null;
			}
			ArrayList scrollListeners = this.recyclerView.mScrollListeners;
			if (scrollListeners != null)
			{
				scrollListeners.remove(scrollBarListener);
			}
			this.recyclerView.removeCallbacks(this.hideRunnable);
		}
		// Attaches as a decoration, so onDrawOver runs after the items draw, and also as a touch
		// listener and a scroll listener.
		this.recyclerView = recyclerView;
		recyclerView.addItemDecoration(this);
		this.recyclerView.mOnItemTouchListeners.add(this);
		this.recyclerView.addOnScrollListener(scrollBarListener);
	}
	/**
	 * Turns a thumb drag into a content scroll: the finger's movement as a fraction of the track
	 * range, multiplied by the scrollable length. With range 0..100, content 1100 and view 100,
	 * the scrollable length is 1000, so a move from 20 to 30 gives 100. The result is kept only if
	 * the offset plus 100 stays within 0..999. Otherwise, or when the range is empty, the method
	 * returns 0 rather than a clamped value.
	 */
	public static int computeScrollDelta(float oldPosition, float newPosition, int[] range, int contentLength, int currentOffset, int viewLength)
	{
		int rangeSize = range[1] - range[0];
		if (rangeSize != 0)
		{
			int scrollableLength = contentLength - viewLength;
			int scrollDelta = (int) ((newPosition - oldPosition) / ((float) rangeSize) * ((float) scrollableLength));
			int newThumbPos = currentOffset + scrollDelta;
			if (newThumbPos < scrollableLength && newThumbPos >= 0)
			{
				return scrollDelta;
			}
			return 0;
		}
		return 0;
	}
	/**
	 * True when y lies in the bottom strip, one thumb height tall, and x lies within half the
	 * thumb width of the thumb's center. Integer halving drops one pixel when the width is odd.
	 */
	public boolean isPointOnHorizontalThumb(float x, float y)
	{
		int viewHeight = this.viewHeight;
		if (y >= viewHeight - this.horizontalThumbHeight)
		{
			int horizontalThumbCenterX = this.horizontalThumbCenterX;
			if (x >= horizontalThumbCenterX - this.horizontalThumbWidth / 2 &&
					x <= horizontalThumbCenterX + this.horizontalThumbWidth / 2)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Checks the vertical thumb strip: the left edge in right-to-left layouts, the right edge
	 * otherwise. Then y must lie within half the thumb height of the thumb's center.
	 */
	public boolean isPointOnVerticalThumb(float x, float y)
	{
		RecyclerView recyclerView = this.recyclerView;
		WeakHashMap weakHashMap = ViewCompatRegistry.registry;
		if (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
		{
			if (x > this.verticalThumbWidth)
			{
				return false;
			}
		}
		else if (x < viewWidth - this.verticalThumbWidth)
		{
			return false;
		}
		int verticalThumbCenterY = this.verticalThumbCenterY;
		int halfHeight = this.verticalThumbHeight / 2;
		return y >= verticalThumbCenterY - halfHeight && y <= verticalThumbCenterY + halfHeight;
	}
	/**
	 * Moves to state 0, 1 or 2, which drives the pressed look, the fade-in and the hide timer.
	 * scrollState is updated last because the checks compare against the old state.
	 */
	public void setState(int state)
	{
		RecyclerView recyclerView = this.recyclerView;
		ActionRunner hideRunnable = this.hideRunnable;
		Drawable verticalThumb = this.verticalThumbDrawable;
		// Entering drag presses the thumb and stops any pending hide, so the bars stay up while
		// dragging.
		if (state == STATE_DRAGGING && this.scrollState != STATE_DRAGGING)
		{
			verticalThumb.setState(PRESSED_STATE_SET);
			recyclerView.removeCallbacks(hideRunnable);
		}
		if (state == STATE_HIDDEN)
		{
			recyclerView.invalidate();
		}
		else
		{
			animateShow();
		}
		// Leaving drag releases the thumb and reschedules hiding at 1200 ms. Simply becoming
		// visible restarts the hide timer at 1500 ms instead.
		if (this.scrollState == STATE_DRAGGING && state != STATE_DRAGGING)
		{
			verticalThumb.setState(FastScroller.EMPTY_STATE_SET);
			recyclerView.removeCallbacks(hideRunnable);
			recyclerView.postDelayed(hideRunnable, 1200);
		}
		else if (state == STATE_VISIBLE)
		{
			recyclerView.removeCallbacks(hideRunnable);
			recyclerView.postDelayed(hideRunnable, 1500);
		}
		this.scrollState = state;
	}
	/**
	 * Starts a 500 ms fade toward 1 from the animator's current value, so a fade cancelled in
	 * state 3 resumes from where it stopped without a jump.
	 */
	public void animateShow()
	{
		int currentFadeState = this.fadeState;
		ValueAnimator fadeAnimator = this.fadeAnimator;
		if (currentFadeState != 0)
		{
			if (currentFadeState != 3)
			{
				return;
			}
			fadeAnimator.cancel();
		}
		this.fadeState = 1;
		fadeAnimator.setFloatValues(((Float) fadeAnimator.getAnimatedValue()).floatValue(), 1.0F);
		fadeAnimator.setDuration(500L);
		fadeAnimator.setStartDelay(0L);
		fadeAnimator.start();
	}
}
