/*
 * Named subdirectories of the application's internal files directory. getPath joins the files
 * directory path and the folder name on each call.
 */
package unnamed;

import it.mimedex.iriday.MyApplication;

import java.io.File;

public enum StorageDir {
    IMMAGINI("Immagini"),
    DOCUMENTI("Documenti"),
    FILE_TRANSFER_TEMP("FileTransferTemp"),
    SHARED("Shared");

    private String name;

    StorageDir(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return MyApplication.appContext.getFilesDir().getPath() + File.separator + name;
    }
}
