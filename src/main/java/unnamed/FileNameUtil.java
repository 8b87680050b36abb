/*
 * Builds paths under the app's storage directories and does file chores: copying, emptying a
 * directory tree, and removing files that no database row refers to. The path helpers return
 * strings under StorageDir paths. deleteUnreferencedFiles queries a content provider for stored
 * paths and deletes each plain file in a directory whose absolute path is not among them, holding
 * DbSchema.ownerLockB throughout.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import it.mimedex.iriday.DbSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public abstract class FileNameUtil {
    public static final int DEFAULT_FLAG = 0;

    static {
        DebugLog.makeLogTag("FileStatics");
    }

    public static String getDocumentPath(String filename) {
        return StorageDir.DOCUMENTI.getPath() + File.separator + filename;
    }

    public static String buildImagePath(String entityId, int fileType, String mimeType) {
        return FileNameUtil.buildImagePathFor(entityId, fileType, mimeType, false);
    }

    /**
     * Maps fileType 0 to a userPhoto_ prefix and 1 to articleImage_, then appends the id and the
     * extension ImageFiles derives from mimeType. For example, entity 42, type 0 and an extension
     * of jpg give the images directory plus userPhoto_42.jpg. Any other type is logged and yields
     * null.
     */
    public static String buildImagePathFor(String entityId, int fileType, String mimeType, boolean forServer) {
        String path = StorageDir.IMMAGINI.getPath();

        String prefix = forServer ? "" : "";
        String name;
        switch (fileType) {
            case 0:
                name = prefix.concat("userPhoto_");
                break;
            case 1:
                name = prefix.concat("articleImage_");
                break;
            default:
                ErrorLogger.logError("fileType " + fileType + " non valido");
                return null;
        }
        name += entityId + "." + ImageFiles.getEstensioneFromMimeType(mimeType);
        return path + File.separator + name;
    }

    /**
     * Streams src into dst in 1024-byte chunks until read reports no more bytes, and
     * FileOutputStream overwrites an existing dst. Failures to close either stream are logged via
     * ErrorLogger rather than thrown, while open, read and write failures reach the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];

            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
        }
    }

    /**
     * Deletes every file and subdirectory inside the given directory, recursing depth-first so
     * each subdirectory is empty before its own delete. The directory passed in is kept. Nothing
     * happens if it does not exist or is a plain file.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isFile())
                        child.delete();
                    else if (child.isDirectory()) {
                        deleteRecursively(child);
                        child.delete();
                    }
                }
            }
        }
    }

    public static void deleteUnreferencedFiles(ContentResolver cr, StorageDir subDir,
                                               Uri tableUri, String[] pathColumnNames) {
        // Holding the lock across both the query and the directory scan keeps building the
        // reference set and deleting files in one critical section for other holders of the same
        // lock.
        synchronized (DbSchema.ownerLockB) {
            Set<String> references = new HashSet<>();
            Cursor cursor = null;
            try {
                cursor = cr.query(tableUri, pathColumnNames, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext())
                        for (String pathColumnName : pathColumnNames)
                            references.add(cursor.getString(cursor.getColumnIndex(pathColumnName)));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            File subDirObj = new File(subDir.getPath());
            File[] files = subDirObj.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Matching is by exact absolute-path string.
                    if (file.isFile() && !references.contains(file.getAbsolutePath()))
                        file.delete();
                }
            }
        }
    }
}
