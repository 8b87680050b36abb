/*
 * Static pass-throughs to Android drawable and styled-attribute calls: create a themed Drawable
 * from an XML parser, inflate an existing Drawable in place, and read the configuration-change
 * mask of a TypedArray.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DrawableUtils {
    public static Drawable createFromXml(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        return Drawable.createFromXmlInner(resources, parser, attrs, theme);
    }

    public static void inflateDrawable(Drawable drawable, Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        drawable.inflate(resources, parser, attrs, theme);
    }

    /**
     * Returns the flags for configuration changes that would invalidate the values read from these
     * attributes.
     */
    public static int getChangingConfigurations(TypedArray styledAttributes) {
        return styledAttributes.getChangingConfigurations();
    }
}
