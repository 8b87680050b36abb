/*
 * Groups stateless static helpers for string building, URI query building, layout inflation, map
 * copying, SQL execution and content-provider batch operations. Each helper works only on its
 * arguments. Several append to a caller's StringBuilder or list, so the caller sees those changes
 * after the call.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.IridayProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class StringUtils2{
    public static int offsetSum3(int size, int offset1, int offset2) {
        // Adds both offsets to m22.t(size); multiplyAdd below follows the same pattern with m22.m.
        return m22.t(size) + offset1 + offset2;
    }

    public static int offsetSum4(int size, int offset1, int offset2, int offset3) {
        return m22.t(size) + offset1 + offset2 + offset3;
    }

    public static TaskEntry addNewItem(ArrayList arrayList) {
        TaskEntry pathSegment = new TaskEntry();
        // Returns the same entry it just appended, so the caller can fill it in place.
        arrayList.add(pathSegment);
        return pathSegment;
    }

    public static Uri appendQueryParam(Uri uri, String key, String value) {
        // Returns a new Uri and leaves the input as it was; the builder encodes the key and the
        // value.
        return uri.buildUpon().appendQueryParameter(key, value).build();
    }

    public static Uri buildUriWithQuery(IridayProvider.UriTarget tableName, String key, String value) {
        return tableName.getUri().buildUpon().appendQueryParameter(key, value).build();
    }

    public static View inflateView(ViewGroup viewGroup, int layoutId, ViewGroup parent, boolean attachToRoot) {
        // The context comes from viewGroup while the view is inflated into parent, so the two may
        // differ.
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, parent, attachToRoot);
    }

    public static ClassCastException throwClassCast(Iterator iterator) {
        // Throws NoSuchElementException on an empty iterator and NullPointerException on a null
        // element. Otherwise the exception is returned, not thrown, for the caller to throw.
        iterator.next().getClass();
        return new ClassCastException();
    }

    public static String concatLongString(long l, String prefix) {
        // For example, (42, "id=") gives "id=42".
        return new StringBuilder(prefix).append(l).toString();
    }

    public static String concat3(String prefix, String mid, String suffix) {
        return new StringBuilder(prefix).append(mid).append(suffix).toString();
    }

    public static String appendIntAndString(StringBuilder sb, int n, String str) {
        // Appends into the caller's builder, which keeps the added text after the call.
        sb.append(n);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static StringBuilder newBuilderWithLong(long l, String prefix, String suffix) {
        // Returns the builder rather than a string, so callers can keep appending.
        return new StringBuilder(prefix).append(l).append(suffix);
    }

    public static HashMap singletonMap(Class key, o8 value) {
        // The result is a mutable HashMap, unlike Collections.singletonMap.
        HashMap hashMap = new HashMap();
        hashMap.put(key, value);
        return hashMap;
    }

    public static Map unmodifiableCopy(HashMap hashMap) {
        // Copies first, so later changes to the argument do not show through the returned view.
        return Collections.unmodifiableMap(new HashMap(hashMap));
    }

    public static void execAll(SQLiteDatabase db, String s1, String s2, String s3, String s4) {
        // Runs the statements in order; if one throws, the later ones are skipped.
        db.execSQL(s1);
        db.execSQL(s2);
        db.execSQL(s3);
        db.execSQL(s4);
    }

    public static void addInsertOperation(Uri uri, ContentValues values, ArrayList list) {
        list.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
    }

    public static void ifNotNullTrigger(Object obj) {
        if (obj != null) {
            // Only a non-null argument reaches the ApiHelper call.
            ApiHelper.throwClassCastException();
        }
    }

    public static void addUpdateOperation(StringBuilder sb, int i, ContentProviderOperation.Builder builder, String[] strArr, ArrayList list) {
        // Appending i completes the selection text in sb, which stays modified for the caller.
        sb.append(i);
        list.add(builder.withSelection(sb.toString(), strArr).build());
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static int multiplyAdd(int i, int i2, int i3) {
        return (m22.m(i) * i2) + i3;
    }
}
