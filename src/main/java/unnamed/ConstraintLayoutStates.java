/*
 * Reads one state element's attributes from an XML parser into a layout id plus translation, pivot
 * and rotation values. Every float starts as NaN and the id as -1, so a field the XML leaves out
 * keeps that marker. Attributes are matched by their position in ConstraintStyleables.ATTRS.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintLayoutStates {
    public float pivotX;
    public float pivotY;
    public float rotation;
    public int stateLayoutId;
    public float translationX;

    public ConstraintLayoutStates(Context context, XmlResourceParser xmlResourceParser) {
        this.rotation = Float.NaN;
        this.pivotX = Float.NaN;
        this.pivotY = Float.NaN;
        this.translationX = Float.NaN;
        this.stateLayoutId = -1;
        // The attribute set is resolved against ATTRS, and getIndex returns each present
        // attribute's position in that array, which the chain below branches on.
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), ConstraintStyleables.ATTRS);
        int indexCount = typedArrayObtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArrayObtainStyledAttributes.getIndex(i);
            if (index == 0) {
                // The current id (-1 at first) is the fallback when the attribute holds no
                // reference; when the id names a layout resource, that layout is inflated with no
                // parent and passed to a new ConstraintSetBuilder.
                int resourceId = typedArrayObtainStyledAttributes.getResourceId(index, this.stateLayoutId);
                this.stateLayoutId = resourceId;
                String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(this.stateLayoutId);
                if ("layout".equals(resourceTypeName)) {
                    ConstraintSetBuilder constraintSetBuilderB = new ConstraintSetBuilder();
                    LayoutInflater layoutInflaterFrom = LayoutInflater.from(context);
                    constraintSetBuilderB.applyTo((ConstraintLayout) layoutInflaterFrom.inflate(this.stateLayoutId, null));
                }
            } else if (index == 1) {
                this.translationX = typedArrayObtainStyledAttributes.getDimension(index, this.translationX);
            } else if (index == 2) {
                this.pivotX = typedArrayObtainStyledAttributes.getDimension(index, this.pivotX);
            } else if (index == 3) {
                this.pivotY = typedArrayObtainStyledAttributes.getDimension(index, this.pivotY);
            } else if (index == 4) {
                this.rotation = typedArrayObtainStyledAttributes.getDimension(index, this.rotation);
            } else {
                // Positions beyond 4 are only logged and otherwise ignored.
                Log.v("ConstraintLayoutStates", "Unknown tag");
            }
        }
        // Recycled once after the loop, so the TypedArray must not be read after this.
        typedArrayObtainStyledAttributes.recycle();
    }
}
