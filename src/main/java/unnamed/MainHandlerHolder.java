package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class MainHandlerHolder 
{
	public static final int DEFAULT_FLAGS = 0;

	// Carica gli interpolatori e crea un Handler sul thread principale.
	static
	{
		// Reading Interpolators.LINEAR loads that class together with this one.
		LinearInterpolator interpolator = Interpolators.LINEAR;
		new Handler(Looper.getMainLooper(), new MessageCallback());
	}
}
