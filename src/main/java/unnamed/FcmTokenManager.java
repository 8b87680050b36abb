/*
 * Keeps the current Firebase Cloud Messaging token in the private preferences file fcmPrefs, with
 * a flag telling whether it has been sent to the server. requestToken and refreshToken fetch the
 * token asynchronously and hand it to storeToken on the main thread, refreshToken forcing the flag
 * to be written. markTokenSentToServer later sets the flag only for the stored token. Both writers
 * are synchronized on the class, so their read-compare-write steps never interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;

import it.mimedex.iriday.MyApplication;

public abstract class FcmTokenManager {

    static {
        DebugLog.makeLogTag("FcmStatics");
    }

    // Memorizza il token se diverso dall'attuale; restituisce true se e' cambiato
    public synchronized static boolean storeToken(String token,boolean tokenChanged)
    {
        SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("fcmPrefs", Context.MODE_PRIVATE);
        String currentToken = preferences.getString("token", null);

        boolean tokenStored=false;
        boolean tokenCleared=false;

        if (token != null && !token.equals(currentToken)) {
            tokenStored=true;
        }
        if (token == null && currentToken != null) {
            tokenCleared=true;
        }

        // Nothing is written when the token is unchanged and no write is forced; for example, the
        // same token with tokenChanged false returns false.
        if(tokenChanged || tokenStored || tokenCleared)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(tokenStored || tokenCleared)
            {
                // null se non presente
                editor.putString("token", token);
            }
            // The flag becomes false for a new token or a forced write, and true only when a null
            // token cleared a stored one.
            editor.putBoolean("tokenInviatoAlServer", tokenCleared);
            editor.commit();
        }
        return tokenStored;
    }

    // Solo se uguale a currentToken segna come inviato
    public synchronized static void markTokenSentToServer(String token)
    {
        if(token == null) return;
        SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("fcmPrefs", Context.MODE_PRIVATE);
        String currentToken = preferences.getString("token", null);

        // A token that no longer matches the stored one leaves the flag unchanged.
        if (token.equals(currentToken))
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("tokenInviatoAlServer", true);
            editor.commit();
        }
    }

    public static void requestToken(){
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(TaskExecutors.MAIN_THREAD,token -> {
            FcmTokenManager.storeToken(token,false);
        });

    }

    public static void refreshToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(TaskExecutors.MAIN_THREAD,new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                FcmTokenManager.storeToken(s, true);
            }
        });
    }
}
