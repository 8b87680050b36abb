package it.mimedex.iriday;

import android.content.ContentResolver;

import java.util.ArrayList;

import unnamed.AttributeData;

/** The dynamic attributes of one row, each labelled with the row it belongs to (the edit dialog's subtitle). */
public final class Attributes {
    public static ArrayList load(ContentResolver resolver, String tableName, Integer tableTypeId, int rowId, String referenceLabel) {
        ArrayList attributes = DynamicAttributeLoader.loadAttributes(resolver, tableName, tableTypeId, rowId, null, null);
        for (Object attribute : attributes) {
            ((AttributeData) attribute).referenceLabel = referenceLabel;
        }
        return attributes;
    }
}
