/*
 * Serves as a general holder whose int kind tag decides what the two untyped slots, primary and
 * secondary, contain. Each constructor sets kind and fills the slots. Each method then casts the
 * slots to the types it expects, so a method works only on an instance built for it. For example,
 * addEntry and toString need kind 14, getDependentIds needs the WorkDatabase_Impl constructor,
 * applyStyledDrawables and transformDrawable need the AbsSeekBar constructor, and clearCache needs
 * kind 9. On a mismatched instance a method fails at the cast, or when it uses a null slot.
 */
package unnamed;

import android.animation.Animator;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsSeekBar;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class MaintenanceTypeInfo implements Observable, WindowInsetsListener, Creator {
   /**
    * Read in order by applyStyledDrawables: index 0 is fetched as the indeterminate drawable and
    * index 1 as the progress drawable, so reordering the array swaps their roles.
    */
   public static final int[] PROGRESS_ATTRS = new int[]{16843067, 16843068};
   /**
    * Fixed at construction; within this class only toString reads it, and it checks only for 14.
    */
   public final int kind;
   public Object primary;
   public Object secondary;

   /**
    * Fills the slots for the kinds listed; the marker byte only selects this overload. Any other
    * kind gets a null primary and an empty ArrayList in secondary, so kind 5, for example, yields
    * primary null and secondary [].
    */
   public MaintenanceTypeInfo(int kind, byte marker) {
      this.kind = kind;
      switch (kind) {
         case 9:
            this.primary = new SparseIntArray();
            this.secondary = new SparseIntArray();
            break;
         case 10:
            this.primary = CounterValue.ZERO;
            break;
         case 11:
            this.primary = new ArrayList();
            this.secondary = new HashSet();
            break;
         case 17:
            this.primary = PrintStatus.NOT_EXECUTED;
            break;
         case 20:
            this.primary = ResponseType.RISPOSTA_NEGATIVA;
            this.secondary = null;
            break;
         case 23:
            this.primary = new ConcurrentHashMap(16, 0.75F, 10);
            this.secondary = new ReferenceQueue();
            break;
         default:
            this.secondary = new ArrayList();
      }

   }

   /**
    * For a positive groupSize the result is count / groupSize rounded down. With 7 items in groups
    * of 3, groups complete at the 3rd and 6th item and position ends at 1, so the result is 2 and
    * the partial last group is not counted. The position > groupSize branch and the final +1 are
    * reached only when groupSize is 0 or less. There each item counts as one group and one more is
    * added, so count 3 with groupSize 0 gives 4.
    */
   public static int countGroups(int count, int groupSize) {
      int position = 0;
      int groups = 0;

      for (int index = 0; index < count; ++index) {
         if (++position == groupSize) {
            ++groups;
            position = 0;
         } else if (position > groupSize) {
            ++groups;
            position = 1;
         }
      }

      if (position + 1 > groupSize) {
         return groups + 1;
      } else {
         return groups;
      }
   }

   /**
    * Joins the name, "=" and the value's text through concat3, and appends the result to the list
    * in primary. String.valueOf renders a null value as "null". Needs primary to be an ArrayList,
    * as set by the one-argument Object constructor (kind 14) or by kind 11.
    */
   public void addEntry(Object value, String name) {
      name = StringUtils2.concat3(name, "=", String.valueOf(value));
      ((ArrayList)this.primary).add(name);
   }

   /**
    * Looks up the encoder by the value's exact runtime class, so a subclass with no entry of its
    * own is not found and EncoderException is thrown. A null value fails at getClass. The
    * FieldDescriptor wraps the stream together with both maps and is passed to the encoder as its
    * context.
    */
   public void encode(Object value, ByteArrayOutputStream stream) throws IOException {
      HashMap encoders = (HashMap)this.primary;
      HashMap valueEncoders = (HashMap)this.secondary;
      FieldDescriptor context = new FieldDescriptor(stream, encoders, valueEncoders);
      ValueEncoder encoder = (ObjectValueEncoder)encoders.get(value.getClass());
      if (encoder != null) {
         encoder.encode(value, context);
      } else {
         throw new EncoderException("No encoder for " + String.valueOf(value.getClass()));
      }
   }

   /**
    * Valid only when primary was set to a String, which only the three-argument constructor can
    * do.
    */
   @Override
   public String getLabel() {
      return (String)this.primary;
   }

   @Override
   public void registerObservers(FieldWriter writer) {
      // Needs secondary to be an Object[]; of the constructors shown, only the three-argument one
      // can supply it.
      ClassHolder.bindAll(writer, (Object[])this.secondary);
   }

   @Override
   public void unregister(CancelRequest request) {
      ((Map)((ExpandedState)this.secondary).entries).remove((PendingCompletion)this.primary);
   }

   /**
    * primary must be a ButtonStatus and secondary a Triple of base start, end and bottom padding.
    * Each call recomputes padding from those fixed bases plus the current insets, so repeated
    * inset dispatches never pile up. For example, a bottom base of 8 with a bottom inset of 20
    * gives 28 on every call. The insets are returned unchanged.
    */
   @Override
   public WindowInsetsState applyInsets(View view, WindowInsetsState insets) {
      ButtonStatus status = (ButtonStatus)this.primary;
      Triple padding = (Triple)this.secondary;
      int start = padding.first;
      int end = padding.second;
      int bottom = padding.third;
      InsetsStore store = insets.impl;
      InsetValues mainInsets = store.getInsets(7);
      InsetValues extraInsets = store.getInsets(32);
      BottomSheetBehavior behavior = (BottomSheetBehavior)status.sheetBehavior;
      int insetTop = mainInsets.top;
      int insetRight = mainInsets.right;
      int insetLeft = mainInsets.left;
      // Stores the current top inset on the behavior on every call, whatever flags are set.
      behavior.w = insetTop;
      boolean rtl = ColorResolver.isRtl(view);
      int paddingBottom = view.getPaddingBottom();
      int paddingLeft = view.getPaddingLeft();
      int paddingRight = view.getPaddingRight();
      boolean padBottom = behavior.o;
      if (padBottom) {
         behavior.v = insets.getBottom();
         paddingBottom = behavior.v + bottom;
      }

      if (behavior.p) {
         // In RTL the left edge is the end side, so the end base goes left. With rtl, start 8, end
         // 16 and insetLeft 24, paddingLeft becomes 40.
         paddingLeft = (rtl ? end : start) + insetLeft;
      }

      if (behavior.q) {
         paddingRight = (!rtl ? end : start) + insetRight;
      }

      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
      boolean changed = false;
      if (behavior.s && layoutParams.leftMargin != insetLeft) {
         layoutParams.leftMargin = insetLeft;
         changed = true;
      }

      if (behavior.t_2 && layoutParams.rightMargin != insetRight) {
         layoutParams.rightMargin = insetRight;
         changed = true;
      }

      if (behavior.u && layoutParams.topMargin != mainInsets.top) {
         layoutParams.topMargin = mainInsets.top;
         changed = true;
      }

      // setLayoutParams is called only when a margin actually changed, which avoids asking for a
      // new layout when the insets leave the margins as they were.
      if (changed) {
         view.setLayoutParams(layoutParams);
      }

      view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
      boolean updateGestureInset = status.updateGestureInset;
      if (updateGestureInset) {
         behavior.m = extraInsets.bottom;
      }

      // behavior.I() runs only when the bottom padding or the gesture inset was updated from these
      // insets.
      if (!padBottom && !updateGestureInset) {
         return insets;
      } else {
         behavior.I();
         return insets;
      }
   }

   /**
    * Needs the WorkDatabase_Impl constructor (kind 0). A null id is bound as SQL NULL, and
    * prerequisite_id = NULL is never true in SQL, so the list comes back empty. A NULL
    * work_spec_id in a row is kept as a null entry.
    */
   public ArrayList getDependentIds(String id) {
      WorkDatabase database = (WorkDatabase_Impl)this.primary;
      RoomSqlQuery query = RoomSqlQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1);
      if (id == null) {
         query.bindNull(1);
      } else {
         query.bindString(id, 1);
      }

      database.b();
      Cursor cursor = database.m(query);
      ArrayList result;

      try {
         result = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            result.add(cursor.isNull(0) ? null : cursor.getString(0));
         }
      } finally {
         // Closing the cursor and releasing the query in finally frees both even when reading a
         // row throws.
         cursor.close();
         query.release();
      }

      return result;
   }

   /**
    * Needs the kind-9 instance, whose primary is a SparseIntArray; secondary is left as it is.
    */
   public void clearCache() {
      ((SparseIntArray)this.primary).clear();
   }

   /**
    * Needs the AbsSeekBar constructor. An AnimationDrawable is rebuilt frame by frame: each frame
    * is transformed with clipping on and set to level 10000, the maximum, which lets a
    * ClipDrawable show in full, while the one-shot flag and each frame's duration are kept. Other
    * indeterminate drawables are set as they are.
    */
   public void applyStyledDrawables(AttributeSet attrs, int defStyleAttr) {
      AbsSeekBar seekBar = (AbsSeekBar)this.primary;
      WorkRequestBuilder styled = WorkRequestBuilder.obtain(seekBar.getContext(), attrs, PROGRESS_ATTRS, defStyleAttr);
      Drawable indeterminate = styled.getDrawable(0);
      if (indeterminate != null) {
         Drawable result = indeterminate;
         if (indeterminate instanceof AnimationDrawable) {
            AnimationDrawable source = (AnimationDrawable)indeterminate;
            int frameCount = source.getNumberOfFrames();
            AnimationDrawable animation = new AnimationDrawable();
            animation.setOneShot(source.isOneShot());

            for(int index = 0; index < frameCount; ++index) {
               Drawable frame = this.transformDrawable(source.getFrame(index), true);
               frame.setLevel(10000);
               animation.addFrame(frame, source.getDuration(index));
            }

            animation.setLevel(10000);
            result = animation;
         }

         seekBar.setIndeterminateDrawable(result);
      }

      Drawable progress = styled.getDrawable(1);
      if (progress != null) {
         seekBar.setProgressDrawable(this.transformDrawable(progress, false));
      }

      // Recycled only after both drawables have been read, since the styled attributes cannot be
      // used after recycle.
      styled.recycle();
   }

   /**
    * Walks the drawable tree. A WrappedDrawable has its inner drawable replaced in place and is
    * returned as the same object. A LayerDrawable is rebuilt as a new one whose layers are each
    * transformed and keep their ids; per-layer attributes are copied only on API 23 and up. A
    * BitmapDrawable becomes a rounded ShapeDrawable that tiles the bitmap and keeps its color
    * filter, wrapped in a ClipDrawable when clip is true. Any other drawable is returned
    * unchanged.
    */
   public Drawable transformDrawable(Drawable drawable, boolean clip) {
      if (drawable instanceof WrappedDrawable) {
         WrappedDrawable wrapper = (WrappedDrawable)drawable;
         Drawable inner = wrapper.wrapped;
         if (inner != null) {
            wrapper.setWrapped(this.transformDrawable(inner, clip));
         }
      } else if (drawable instanceof LayerDrawable) {
         LayerDrawable layers = (LayerDrawable)drawable;
         int count = layers.getNumberOfLayers();
         Drawable[] transformed = new Drawable[count];

         for(int index = 0; index < count; ++index) {
            int id = layers.getId(index);
            // progress and secondaryProgress layers are clipped
            transformed[index] = this.transformDrawable(layers.getDrawable(index), id == 16908301 || id == 16908303);
         }

         LayerDrawable result = new LayerDrawable(transformed);

         for(int index = 0; index < count; ++index) {
            result.setId(index, layers.getId(index));
            if (android.os.Build.VERSION.SDK_INT >= 23) {
               TextAppearanceCompat.copyLayerAttributes(layers, result, index);
            }
         }

         return result;
      } else if (drawable instanceof BitmapDrawable) {
         BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
         Bitmap bitmap = bitmapDrawable.getBitmap();
         // Keeps only the first bitmap met; later bitmaps never overwrite it. For the seek-bar
         // instance, secondary starts out null.
         if (this.secondary == null) {
            this.secondary = bitmap;
         }

         // RoundRectShape takes eight radii, an x and a y for each of the four corners, all 5
         // here.
         ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[]{5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F}, null, null));
         // The shader repeats the bitmap horizontally and stretches its edge pixels vertically, so
         // a short bitmap can fill a wide bar.
         shape.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
         shape.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
         return (Drawable)(clip ? new ClipDrawable(shape, 3, 1) : shape);
      }

      return drawable;
   }

   /**
    * Only for kind 14: builds the owner's simple class name followed by the addEntry strings in
    * braces, for example Foo{a=1, b=2}. Every other kind uses Object's default.
    */
   @Override
   public String toString() {
      if (this.kind != 14) {
         return super.toString();
      } else {
         StringBuilder builder = new StringBuilder(100);
         builder.append(this.secondary.getClass().getSimpleName());
         builder.append('{');
         ArrayList entries = (ArrayList)this.primary;
         int size = entries.size();

         for(int index = 0; index < size; ++index) {
            builder.append((String)entries.get(index));
            // The separator goes only between entries, so none follows the last one, and an empty
            // list gives Foo{}.
            if (index < size - 1) {
               builder.append(", ");
            }
         }

         builder.append('}');
         return builder.toString();
      }
   }

   /**
    * Builds the kind-22 instance that unregister expects: the state in secondary and the
    * completion to remove in primary.
    */
   public MaintenanceTypeInfo(ExpandedState state, PendingCompletion completion) {
      this.kind = 22;
      this.secondary = state;
      this.primary = completion;
   }

   /**
    * Sets both slots and the kind directly; methods such as getLabel and registerObservers depend
    * on the caller passing matching types.
    */
   public MaintenanceTypeInfo(Object primary, int kind, Object secondary) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   /**
    * Builds the kind-14 instance used by addEntry and toString: the owner's class name becomes the
    * prefix and entries collect in primary.
    */
   public MaintenanceTypeInfo(Object owner) {
      this.kind = 14;
      this.secondary = owner;
      this.primary = new ArrayList();
   }

   public MaintenanceTypeInfo(String name, ValueSource source, SourceOptions options) {
      this.kind = 2;
      this.secondary = name;
      this.primary = source;
   }

   /**
    * Builds the kind-0 instance used by getDependentIds, with an adapter over the same database in
    * secondary.
    */
   public MaintenanceTypeInfo(WorkDatabase_Impl database) {
      this.kind = 0;
      this.primary = database;
      this.secondary = new DependencyInsertAdapter(database, 0);
   }

   public MaintenanceTypeInfo(ExecutorService executor) {
      this.kind = 16;
      this.secondary = new TaskQueue();
      this.primary = executor;
   }

   /**
    * Kind 1 leaves secondary null until transformDrawable records the first bitmap it meets.
    */
   public MaintenanceTypeInfo(AbsSeekBar seekBar) {
      this.kind = 1;
      this.primary = seekBar;
   }

   public MaintenanceTypeInfo(Runnable runnable) {
      this.kind = 13;
      this.secondary = new CopyOnWriteArrayList();
      new HashMap();
      this.primary = runnable;
   }

   /**
    * Kind 8 is shared with the Animator constructor; which of the two slots is non-null tells them
    * apart.
    */
   public MaintenanceTypeInfo(Animation animation) {
      this.kind = 8;
      this.primary = animation;
      this.secondary = null;
   }

   public MaintenanceTypeInfo(Animator animator) {
      this.kind = 8;
      this.primary = null;
      this.secondary = animator;
   }

   /**
    * Sets only the kind; both slots stay null.
    */
   public MaintenanceTypeInfo(char marker, int kind) {
      this.kind = kind;
   }

   public MaintenanceTypeInfo(ThresholdMonitor monitor) {
      this.kind = 19;
      this.secondary = new StateHolder(ThresholdState.UNDER_THRESHOLD);
      this.primary = monitor;
   }

   /**
    * Also kind 10, but primary comes from CounterValue.get(value) instead of the CounterValue.ZERO
    * the byte constructor uses.
    */
   public MaintenanceTypeInfo(int value) {
      this.kind = 10;
      this.primary = CounterValue.get(value);
   }
}
