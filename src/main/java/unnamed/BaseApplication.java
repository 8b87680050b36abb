package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;

/**
 * Base of the application class: the libraries the app uses from its first line (WorkManager,
 * Firebase) are ready before the application's own onCreate goes on, also where no startup provider
 * has run before it.
 */
public abstract class BaseApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
