package unnamed;

import android.net.Uri;

/**
 * Content URIs of the kiosk app (package it.mimedex.androidkiosk), which answers whether a password
 * lets the user leave the locked task.
 */
public enum KioskEndpoint {
    EXIT("exit");

    private final String path;

    KioskEndpoint(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return Uri.parse("content://it.mimedex.androidkiosk/" + path);
    }
}
