/*
 * Builds a device description string capped at 100 characters and checks network connectivity
 * through the application context. The Android/API part and then the app name part are built
 * first. Manufacturer and model take only the space left in front of them.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public abstract class DeviceInfo
{
	public static final int INITIAL_INDEX = 0;

	static
	{
		DebugLog.makeLogTag("DeviceStatics");
	}

	public static String getDeviceInfo()
	{
		// If even the OS part reaches 100 characters, it is cut to exactly 100 and returned alone.
		String abiAndApp = " - Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;

		//se stiamo riempiendo il campo con solo abi e app, salviamolo e ritorniamo al chiamante
		if (abiAndApp.length() >= 100)
		{
			return abiAndApp.substring(0, 100);
		}

		abiAndApp += " - " + MyApplication.appContext.getString(R.string.app_name) + " 6.11.0";
		if(abiAndApp.length() >= 100)
		{
			return abiAndApp.substring(0, 100);
		}

		String manufactured = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already starts with the manufacturer, the model alone is used, so the
		// name is not repeated.
		if (model.startsWith(manufactured))
		{
			manufactured = model;
		}
		else
		{
			manufactured = manufactured + " " + model;
		}

		//fallo stare nella dimensione del campo che lo dovrà contenere
		final int maxLength = 100 - abiAndApp.length();
		if (manufactured.length() > maxLength)
		{
			manufactured = manufactured.substring(0, maxLength);
		}
		manufactured += abiAndApp;

		return manufactured;
	}

	public static boolean isNetworkConnected()
	{
		final ConnectivityManager conManager = (ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// A missing active network counts as disconnected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
