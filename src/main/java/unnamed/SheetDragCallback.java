/*
 * Adapts one drag callback to either a BottomSheetBehavior or a SideSheetBehavior. Every override
 * switches on sheetType and casts sheet to the matching behavior, so sheetType 0 must be paired
 * with a BottomSheetBehavior and other values with a SideSheetBehavior, or the cast throws
 * ClassCastException. Capture, position clamping, position updates and the release decision all
 * read and drive that behavior's fields. A release ends by asking the behavior to settle the child
 * at a computed target state.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

/**
 * Callback di trascinamento: tipo 0 per {@link BottomSheetBehavior}, altrimenti {@link SideSheetBehavior}.
 */
public final class SheetDragCallback extends CoroutineUtilsKt 
{
	public final byte sheetType;
	public final ViewBehavior sheet;
	
	public SheetDragCallback(ViewBehavior sheet, byte sheetType)
	{
		this.sheetType = sheetType;
		this.sheet = sheet;
	}

	@Override
	public void onStateChanged(int A) 
	{
		switch (sheetType)
		{
		case 0:
			// STATE_DRAGGING is 1, the same value the side branch tests as a literal.
			if (A == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING) 
			{
				com.google.android.material.bottomsheet.BottomSheetBehavior bsb = ((com.google.android.material.bottomsheet.BottomSheetBehavior)sheet);
				if (bsb.K) bsb.C(BottomSheetBehavior.STATE_DRAGGING);
			}
			break;
		default:
			if (A == 1) 
			{
				com.google.android.material.sidesheet.SideSheetBehavior ssb = ((com.google.android.material.sidesheet.SideSheetBehavior)sheet);
				if (ssb.g) ssb.r(1);
			}
			break;
		}
	}

	@Override
	public void onViewPositionChanged(View t, int chunkLocalZ, int prefetchLocalZ) 
	{
		View view;
		switch (sheetType)
		{
		case 0:
			((com.google.android.material.bottomsheet.BottomSheetBehavior)sheet).u(prefetchLocalZ);
			break;
		default:
			com.google.android.material.sidesheet.SideSheetBehavior ssb = ((com.google.android.material.sidesheet.SideSheetBehavior)sheet);
			Reference wr = ssb.q;
			view = wr != null ? (View) wr.get() : null;
			ViewGroup.MarginLayoutParams mlp;
			// The params are passed to ssb.a.O with the child's left and right edges and then set
			// back on the view, so the layout picks up the change.
			if (view != null && (mlp = ((ViewGroup.MarginLayoutParams) view.getLayoutParams())) != null) 
			{
				ssb.a.O(mlp, t.getLeft(), t.getRight());
				view.setLayoutParams(mlp);
			}

			Set listeners = ssb.u;
			if (!listeners.isEmpty())
			{
				ssb.a.f(chunkLocalZ);
				Iterator i = listeners.iterator();
				if (i.hasNext()) throw ViewInflater.nextElementError(i);
			}
			break;
		}
	}

	@Override
	public void onViewReleased(View capturedChild, float x, float xvelocity)
	{
		switch (sheetType)
		{
		case 0:
			BottomSheetBehavior bsb = ((BottomSheetBehavior)sheet);
			// Starts at STATE_EXPANDED; each branch below may change it to half expanded,
			// collapsed or hidden, and the result goes to bsb.E at the end.
			int targetState = BottomSheetBehavior.STATE_EXPANDED; // finalState
			if (xvelocity < 0.0F)
			{
				if (!bsb.b) 
				{
					int l = capturedChild.getTop();
					long gestureStartTimeMillis = SystemClock.uptimeMillis();
					if (l > bsb.E) targetState = BottomSheetBehavior.STATE_HALF_EXPANDED; 
				}
			}
			else if (bsb.I && bsb.D(capturedChild, xvelocity)) 
			{
				// Goes straight to STATE_HIDDEN only when |x| is below |xvelocity| and xvelocity
				// exceeds bsb.d; otherwise top decides, e.g. with bsb.x() 0 and bsb.V 1000 the
				// midpoint is 500, so a top of 600 hides the sheet.
				if (!(Math.abs(x) < Math.abs(xvelocity)) || !(xvelocity > bsb.d)) 
				{
					int top = capturedChild.getTop();
					if (top <= (bsb.x() + bsb.V) / 2)
					{
						if (!bsb.b && Math.abs(capturedChild.getTop() - bsb.x()) >= Math.abs(capturedChild.getTop() - bsb.E)) targetState = BottomSheetBehavior.STATE_HALF_EXPANDED; 
					}
					else targetState = BottomSheetBehavior.STATE_HIDDEN;
				}
				else targetState = BottomSheetBehavior.STATE_HIDDEN;
			}
			else if (xvelocity == 0.0F || Math.abs(x) > Math.abs(xvelocity)) 
			{
				int top = capturedChild.getTop();
				if (bsb.b) 
				{
					if (Math.abs(top - bsb.D) >= Math.abs(top - bsb.G)) targetState = BottomSheetBehavior.STATE_COLLAPSED;
				}
				else {
					// Picks the nearer of bsb.E and bsb.G when top is at or past E: with E 400, G
					// 800 and top 500, 100 < 300 gives STATE_HALF_EXPANDED, and with top 700 the
					// distances are 300 and 100, giving STATE_COLLAPSED.
					int nearestInterstate = bsb.E;
					int peek = bsb.G;
					if (top < nearestInterstate)
					{
						if (top >= Math.abs(top - peek)) targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
					}
					else if (Math.abs(top - nearestInterstate) < Math.abs(top - peek)) targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
					else targetState = BottomSheetBehavior.STATE_COLLAPSED;
				}
			}
			else 
			{ 
				// Same nearest-point rule as above, but half expansion is possible only while
				// bsb.b is false.
				if (!bsb.b && Math.abs(capturedChild.getTop() - bsb.E) < Math.abs(capturedChild.getTop() - bsb.G)) targetState = BottomSheetBehavior.STATE_HALF_EXPANDED; 
				else targetState = BottomSheetBehavior.STATE_COLLAPSED; 
			}
			bsb.E(capturedChild, targetState, true);
			break;
		default:
			SideSheetBehavior ssb = ((SideSheetBehavior)sheet);
			// 3: espanso, 5: nascosto
			targetState = 3; 
			// When ssb.a.E(x) is true the sheet settles expanded (3) whatever its position.
			if (!ssb.a.E(x)) 
			{
				if (ssb.a.L(capturedChild, x)) 
				{
					if (ssb.a.H(x, xvelocity) || ssb.a.G(capturedChild)) targetState = 5; 
				}
				else if (x == 0.0F || !(Math.abs(x) > Math.abs(xvelocity))) 
				{
					int currentLeft = capturedChild.getLeft();
					// Compares the left edge's distance to ssb.a.q() and to ssb.a.s(); a tie goes
					// to state 5.
					if (Math.abs(currentLeft - ssb.a.q()) >= Math.abs(currentLeft - ssb.a.s())) targetState = 5;
				}
				else targetState = 5;
			} 
			ssb.t(capturedChild, targetState, true);
			break;
		}
	}

	@Override
	public int clampViewPositionVertical(View child, int top) 
	{
		switch (sheetType)
		{
		case 0:
			// The second bound comes from getPeekHeight, which gives bsb.V when bsb.I is set and
			// bsb.G otherwise.
			return Checks.clamp(top, ((BottomSheetBehavior)sheet).x(), getPeekHeight());
		default: 
			// A side sheet never moves vertically: the child's current top is returned unchanged.
			return child.getTop();
		}
	}

	@Override
	public int clampViewPositionHorizontal(View child, int left) 
	{
		switch (sheetType)
		{
		case 0:
			// A bottom sheet never moves horizontally: the child's current left is returned
			// unchanged.
			return child.getLeft();
		default:
			SideSheetBehavior ssb = ((SideSheetBehavior)sheet);
			return Checks.clamp(left, ssb.a.v(), ssb.a.u());
		}
	}

	@Override
	public int getViewHorizontalDragRange(View view) 
	{
		switch (sheetType)
		{
		// Only sheetType 1 gets the side-sheet range here; any value other than 0 or 1, though
		// treated as a side sheet elsewhere, falls through to the superclass.
		case 1:
			SideSheetBehavior ssb = ((SideSheetBehavior)sheet);
			return ssb.l + ssb.o;
		default:
			return super.getViewHorizontalDragRange(view);
		}
	}


	@Override
	public boolean tryCaptureView(View child, int pointerId) 
	{
		switch (sheetType)
		{
		case 0:
			BottomSheetBehavior bsb = ((BottomSheetBehavior)sheet);
			// Capture is refused while the state is STATE_DRAGGING or bsb.c0 is set; otherwise the
			// child must be the view held by bsb.W.
			if (bsb.N == BottomSheetBehavior.STATE_DRAGGING || bsb.c0) return false;
			if (bsb.N != BottomSheetBehavior.STATE_EXPANDED || bsb.a0 != pointerId)
			{
				long afterUptimeMillis = SystemClock.uptimeMillis();
				Reference wr = bsb.W;
				return wr != null && wr.get() == child;
			}
			// When the sheet is expanded and touched by pointer bsb.a0, a view held by bsb.X that
			// can still scroll upward keeps the gesture, so the sheet is not captured.
			Reference wr = bsb.X;
			View scrollingView = wr != null ? (View) wr.get() : null;
			if  (scrollingView != null && scrollingView.canScrollVertically(-1) == true) return false;
			long afterUptimeMillis = SystemClock.uptimeMillis();
			wr = bsb.W;
			return wr != null && wr.get() == child;
		default:
			SideSheetBehavior ssb = ((SideSheetBehavior)sheet);
			// A side sheet whose ssb.h is 1 is not captured; otherwise only the view held by ssb.p
			// is.
			if (ssb.h != 1) 
			{
				Reference ref = ssb.p;
				return ref != null && ref.get() == child;
			} 
			return false;
		}
	}
	
	@Override
	public int getPeekHeight() 
	{
		switch (sheetType)
		{
		case 0:
			BottomSheetBehavior bsb = ((BottomSheetBehavior)sheet);
			return bsb.I ? bsb.V : bsb.G;
		default:
			return super.getPeekHeight();
		}
	}
}
