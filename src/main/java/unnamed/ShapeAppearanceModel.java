/*
 * Describes a shape through four corners, each with a treatment and a size, and four edge
 * treatments. The no-argument constructor gives rounded corners of fixed size 0 and plain edges;
 * the int constructor leaves every part null. The static factories read a style, optionally with
 * an overlay, into a ShapeBuilder. There, per-corner family and size attributes fall back to the
 * general ones, which in turn fall back to family 0 and a given default size. toBuilder goes the
 * other way, handing the current parts to a builder.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ShapeAppearanceModel {
   public CornerTreatment bottomLeftCorner;
   public CornerSize bottomLeftCornerSize;
   public EdgeTreatment bottomEdge;
   public CornerTreatment bottomRightCorner;
   public CornerSize bottomRightCornerSize;
   public EdgeTreatment leftEdge;
   public EdgeTreatment rightEdge;
   public CornerTreatment topLeftCorner;
   public CornerSize topLeftCornerSize;
   public EdgeTreatment topEdge;
   public CornerTreatment topRightCorner;
   public CornerSize topRightCornerSize;

   public ShapeAppearanceModel() {
      this.topLeftCorner = new RoundedCornerTreatment();
      this.topRightCorner = new RoundedCornerTreatment();
      this.bottomRightCorner = new RoundedCornerTreatment();
      this.bottomLeftCorner = new RoundedCornerTreatment();
      this.topLeftCornerSize = new FixedCornerSize(0.0F);
      this.topRightCornerSize = new FixedCornerSize(0.0F);
      this.bottomRightCornerSize = new FixedCornerSize(0.0F);
      this.bottomLeftCornerSize = new FixedCornerSize(0.0F);
      this.topEdge = new EdgeTreatment((byte)0);
      this.rightEdge = new EdgeTreatment((byte)0);
      this.bottomEdge = new EdgeTreatment((byte)0);
      this.leftEdge = new EdgeTreatment((byte)0);
   }

   public static ShapeBuilder createFromStyle(Context context, int styleResId, int overlayResId) {
      return createFromStyleWithDefault(context, styleResId, overlayResId, new FixedCornerSize(0.0F));
   }

   /**
    * The overlay is applied with force set to true, so its values override those of the base
    * style; an overlay id of 0 is skipped.
    */
   public static ShapeBuilder createFromStyleWithDefault(Context context, int styleResId, int overlayResId, FixedCornerSize defaultCornerSize) {
      Context themedContext = new ContextThemeWrapper(context, styleResId);
      if(overlayResId != 0) {
         themedContext.getTheme().applyStyle(overlayResId, true);
      }

      TypedArray attributes = themedContext.obtainStyledAttributes(ShapeStyleables.shapeAppearance);
      ShapeBuilder builder;
      try {
         // Attribute indices: 0 is the general family, 3, 4, 2 and 1 are the top-left, top-right,
         // bottom-right and bottom-left families, 5 is the general size, and 8, 9, 7 and 6 are the
         // corner sizes in the same order. For example, a general size of 8dp with only a top-left
         // size of 4dp gives 4dp top-left and 8dp elsewhere.
         int cornerFamily = attributes.getInt(0, 0);
         int topLeftFamily = attributes.getInt(3, cornerFamily);
         int topRightFamily = attributes.getInt(4, cornerFamily);
         int bottomRightFamily = attributes.getInt(2, cornerFamily);
         int bottomLeftFamily = attributes.getInt(1, cornerFamily);
         CornerSize cornerSize = readCornerSize(attributes, 5, defaultCornerSize);
         CornerSize topLeftSize = readCornerSize(attributes, 8, cornerSize);
         CornerSize topRightSize = readCornerSize(attributes, 9, cornerSize);
         CornerSize bottomRightSize = readCornerSize(attributes, 7, cornerSize);
         CornerSize bottomLeftSize = readCornerSize(attributes, 6, cornerSize);
         // Only the corners are set here; the edges keep whatever a new ShapeBuilder starts with.
         builder = new ShapeBuilder();
         builder.topLeftCorner = ContinuationSupport.createCornerTreatment(topLeftFamily);
         builder.topLeftCornerSize = topLeftSize;
         builder.topRightCorner = ContinuationSupport.createCornerTreatment(topRightFamily);
         builder.topRightCornerSize = topRightSize;
         builder.bottomRightCorner = ContinuationSupport.createCornerTreatment(bottomRightFamily);
         builder.bottomRightCornerSize = bottomRightSize;
         builder.bottomLeftCorner = ContinuationSupport.createCornerTreatment(bottomLeftFamily);
         builder.bottomLeftCornerSize = bottomLeftSize;
      } finally {
         // The TypedArray is recycled in finally, so it is released even when reading an attribute
         // throws.
         attributes.recycle();
      }

      return builder;
   }

   public static ShapeBuilder createFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      FixedCornerSize defaultCornerSize = new FixedCornerSize(0.0F);
      // Reads only the two style references; each is 0 when absent, and the array is recycled
      // before the style itself is read.
      TypedArray attributes = context.obtainStyledAttributes(attrs, ShapeStyleables.shapeAppearanceRefs, defStyleAttr, defStyleRes);
      int styleResId = attributes.getResourceId(0, 0);
      int overlayResId = attributes.getResourceId(1, 0);
      attributes.recycle();
      return createFromStyleWithDefault(context, styleResId, overlayResId, defaultCornerSize);
   }

   /**
    * Type 5 is TypedValue.TYPE_DIMENSION, converted to whole pixels with the display metrics; type
    * 6 is TYPE_FRACTION, read with base 1, so 50% gives 0.5. A missing attribute or any other type
    * yields the fallback.
    */
   public static CornerSize readCornerSize(TypedArray attributes, int index, CornerSize fallback) {
      TypedValue value = attributes.peekValue(index);
      if(value != null) {
         int type = value.type;
         if(type == 5) {
            return new FixedCornerSize((float)TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics()));
         }
         if(type == 6) {
            return new RelativeCornerSize(value.getFraction(1.0F, 1.0F));
         }
      }

      return fallback;
   }

   public final boolean hasRoundedCorners() {
      // instanceof is used, so subclasses of RoundedCornerTreatment also count as rounded.
      return this.topRightCorner instanceof RoundedCornerTreatment && this.topLeftCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment;
   }

   public final boolean isRoundRect(RectF bounds) {
      // Edges must be exactly EdgeTreatment, so unlike the corners, any subclass fails this test.
      boolean defaultEdges = this.leftEdge.getClass().equals(EdgeTreatment.class)
            && this.rightEdge.getClass().equals(EdgeTreatment.class)
            && this.topEdge.getClass().equals(EdgeTreatment.class)
            && this.bottomEdge.getClass().equals(EdgeTreatment.class);
      // Every size is resolved for the given bounds and compared with ==. Sizes of different kinds
      // therefore match when they resolve to the same float.
      float cornerSize = this.topLeftCornerSize.getCornerSize(bounds);
      boolean sameCornerSizes = this.topRightCornerSize.getCornerSize(bounds) == cornerSize
            && this.bottomLeftCornerSize.getCornerSize(bounds) == cornerSize
            && this.bottomRightCornerSize.getCornerSize(bounds) == cornerSize;
      return defaultEdges && sameCornerSizes && this.hasRoundedCorners();
   }

   /**
    * The builder receives the same treatment and size objects, not copies of them.
    */
   public final ShapeBuilder toBuilder() {
      ShapeBuilder builder = new ShapeBuilder(0);
      builder.topLeftCorner = this.topLeftCorner;
      builder.topRightCorner = this.topRightCorner;
      builder.bottomRightCorner = this.bottomRightCorner;
      builder.bottomLeftCorner = this.bottomLeftCorner;
      builder.topLeftCornerSize = this.topLeftCornerSize;
      builder.topRightCornerSize = this.topRightCornerSize;
      builder.bottomRightCornerSize = this.bottomRightCornerSize;
      builder.bottomLeftCornerSize = this.bottomLeftCornerSize;
      builder.topEdge = this.topEdge;
      builder.rightEdge = this.rightEdge;
      builder.bottomEdge = this.bottomEdge;
      builder.leftEdge = this.leftEdge;
      return builder;
   }

   @Override
   public final String toString() {
      StringBuilder text = new StringBuilder();
      // Only the corner sizes are printed, in the order top-left, top-right, bottom-right,
      // bottom-left.
      text.append("[").append(this.topLeftCornerSize).append(", ").append(this.topRightCornerSize).append(", ").append(this.bottomRightCornerSize).append(", ").append(this.bottomLeftCornerSize);
      text.append("]");
      return text.toString();
   }

   // leaves every part unset
   public ShapeAppearanceModel(int marker) {
   }
}
