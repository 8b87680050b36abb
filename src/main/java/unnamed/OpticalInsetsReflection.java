/*
 * The static initializer looks up the method and all four fields together. If any lookup fails,
 * every handle is nulled and fieldsAvailable is false. Callers must check fieldsAvailable before
 * using any of them.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up Drawable.getOpticalInsets and the Insets fields by reflection.
 */
public abstract class OpticalInsetsReflection
{
	public static Method opticalInsetsMethod;
	public static boolean fieldsAvailable = false;

	public static Field leftField;
	public static Field topField;
	public static Field rightField;
	public static Field bottomField;

	static {
		boolean success = false;
		try {
			Class<?> insetsClazz = Class.forName("android.graphics.Insets");
			opticalInsetsMethod = Drawable.class.getMethod("getOpticalInsets");
			leftField = insetsClazz.getField("left");
			topField = insetsClazz.getField("top");
			rightField = insetsClazz.getField("right");
			bottomField = insetsClazz.getField("bottom");
			success = true;
		} catch (NoSuchMethodException e) {
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		}
		// This is all or nothing: a partial success, such as the method found but a field missing,
		// still clears every reference.
		if (success) {
			fieldsAvailable = true;
		} else {
			opticalInsetsMethod = null;
			leftField = null;
			topField = null;
			rightField = null;
			bottomField = null;
			fieldsAvailable = false;
		}
	}
}
