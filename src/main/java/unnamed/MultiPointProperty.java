/*
 * Animation Property whose kind, fixed at construction, picks its value type, its name and the
 * target it drives: view corners, a whole-view move, a switch thumb, transition alpha or clip
 * bounds. Kinds 0 and 1 store corners in a ViewBoundsHolder and lay the view out only once both
 * corners have arrived.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class MultiPointProperty extends Property
{
	public final int kind;

	/**
	 * Kinds 5 and 6 animate a Float and 7 a Rect; 4 and every other value, including unknown ones,
	 * animate a PointF.
	 */
	private static Class typeOf(int kind)
	{
		switch (kind)
		{
			case 5:
				return Float.class;
			case 6:
				return Float.class;
			case 7:
				return Rect.class;
			case 4:
			default:
				return PointF.class;
		}
	}

	/**
	 * Kinds 0 and 3 share the name topLeft, and 1 and 2 share bottomRight; any unknown kind is
	 * named topLeft.
	 */
	private static String nameOf(int kind)
	{
		switch (kind)
		{
			case 2:
				return "bottomRight";
			case 3:
				return "topLeft";
			case 4:
				return "position";
			case 5:
				return "thumbPos";
			case 6:
				return "translationAlpha";
			case 7:
				return "clipBounds";
			case 1:
				return "bottomRight";
			case 0:
			default:
				return "topLeft";
		}
	}

	public MultiPointProperty(int kind)
	{
		super(typeOf(kind), nameOf(kind));
		this.kind = kind;
	}

	@Override
	public void set(Object target, Object value)
	{
		switch (kind)
		{
			case 2:
			{
				View view = (View)target;
				PointF pF1 = (PointF)value;
				// Kind 2 moves only the bottom-right corner; left and top are reread from the
				// view.
				ViewLayoutUtil.setLeftTopRightBottom(view, view.getLeft(), view.getTop(), Math.round(pF1.x), Math.round(pF1.y));
				break;
			}
			case 1:
			{
				ViewBoundsHolder holder = (ViewBoundsHolder)target;
				PointF pF2 = (PointF)value;
				holder.right = Math.round(pF2.x);
				holder.bottom = Math.round(pF2.y);
				// Example: topLeft makes the counts 1 and 0; the next bottomRight makes them 1 and
				// 1, so all four stored edges are applied together and both counts reset.
				if (++holder.bottomRightCalls == holder.topLeftCalls)
				{
					ViewLayoutUtil.setLeftTopRightBottom(holder.view, holder.left, holder.top, holder.right, holder.bottom);
					holder.topLeftCalls = 0;
					holder.bottomRightCalls = 0;
				}
				break;
			}
			case 0:
			{
				ViewBoundsHolder holder = (ViewBoundsHolder)target;
				PointF pF1 = (PointF)value;
				holder.left = Math.round(pF1.x);
				holder.top = Math.round(pF1.y);
				if (++holder.topLeftCalls == holder.bottomRightCalls)
				{
					ViewLayoutUtil.setLeftTopRightBottom(holder.view, holder.left, holder.top, holder.right, holder.bottom);
					holder.topLeftCalls = 0;
					holder.bottomRightCalls = 0;
				}
				break;
			}
			case 3:
			{
				View view = (View)target;
				PointF pF1 = (PointF)value;
				ViewLayoutUtil.setLeftTopRightBottom(view, Math.round(pF1.x), Math.round(pF1.y), view.getRight(), view.getBottom());
				break;
			}
			case 4:
			{
				View view = (View)target;
				PointF pF1 = (PointF)value;
				int l = Math.round(pF1.x);
				int t = Math.round(pF1.y);
				// Kind 4 keeps the size: point (10.4, 20.6) on a 100 by 50 view gives left 10, top
				// 21, right 110, bottom 71.
				ViewLayoutUtil.setLeftTopRightBottom(view, l, t, l + view.getWidth(), t + view.getHeight());
				break;
			}
			case 5:
			{
				SwitchCompat switchCompat = (SwitchCompat)target;
				switchCompat.setThumbPosition((Float)value);
				break;
			}
			case 6:
			{
				View view = (View)target;
				ViewLayoutUtil.compat.setTransitionAlpha(view, (Float)value);
				break;
			}
			// Kind 7 and any unlisted kind land here.
			default:
			{
				View view = (View)target;
				view.setClipBounds((Rect)value);
			}
		}
	}

	@Override
	public Object get(Object target)
	{
		// Case labels match by value, not position, so default still serves only kinds other than
		// 0 to 6; kinds 0 to 4 return null after the cast.
		switch (kind)
		{
			case 5:
			{
				SwitchCompat switchCompat = (SwitchCompat)target;
				return switchCompat.A;
			}
			case 6:
			{
				View view = (View)target;
				return ViewLayoutUtil.compat.getTransitionAlpha(view);
			}
			default:
			{
				View view = (View)target;
				return view.getClipBounds();
			}
			case 0:
			{
				ViewBoundsHolder holder = (ViewBoundsHolder)target;
				return null;
			}
			case 1:
			{
				ViewBoundsHolder holder = (ViewBoundsHolder)target;
				return null;
			}
			case 2:
			{
				View view = (View)target;
				return null;
			}
			case 3:
			{
				View view = (View)target;
				return null;
			}
			case 4:
			{
				View view = (View)target;
				return null;
			}
		}
	}
}
