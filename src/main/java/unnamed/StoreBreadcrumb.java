package unnamed;

import android.database.Cursor;

import it.mimedex.iriday.mes.R;

public final class StoreBreadcrumb {
    public static final String darkBlueColor = UiUtils.colorToHex(R.color.blu_scuro);
    public static final String separator;
    public static final String separatorHtml;
    public String storeCode;
    /**
     * The path prefix without the store's code, with a %s placeholder for the separators.
     * It is filled in using String::format() with the static class fields.
     */
    public String pathPrefixFormatted;
    /**
     * The full path as html: the separators in grey, followed by the store's code in bold dark blue.
     */
    public String formattedPath;

    static{
        // Static fields initialise in textual order, so darkBlueColor is already set when this
        // block runs.
        String greyColor = UiUtils.colorToHex(R.color.grigio);
        separator = " > ";
        separatorHtml = "<font color=\""+greyColor+"\""+ "> > </font>";
    }

    /**
     * All three columns must exist in the cursor. A null prefix makes String.format throw
     * NullPointerException. Example: prefix "Main%s" with code "S1" gives "Main", then a grey " >
     * ", then "S1" in bold dark blue.
     */
    public static StoreBreadcrumb fromCursor(Cursor cursor){
        StoreBreadcrumb storeBreadcrumb = new StoreBreadcrumb();

        int storeId = cursor.getInt(
                        cursor.getColumnIndex("_storeId")
        );
        storeBreadcrumb.storeCode = cursor.getString(
                        cursor.getColumnIndex("_storeCode")
        );
        storeBreadcrumb.pathPrefixFormatted = cursor.getString(
                        cursor.getColumnIndex("_storePathPrefixFormatted")
        );

        // the formatted path looks like: store > another store > store code, with the store code in bold dark blue
        storeBreadcrumb.formattedPath =
                new StringBuilder(String.format(storeBreadcrumb.pathPrefixFormatted,separatorHtml))
                        .append("<font color=\"")
                        .append(darkBlueColor)
                        .append("\"><b>")
                        .append(storeBreadcrumb.storeCode)
                        .append("</b></font>")
                        .toString();

        // the plain path prefix looks like: store > another store > ; the result is not used
        String.format(storeBreadcrumb.pathPrefixFormatted,separator);

        return storeBreadcrumb;
    }
}
