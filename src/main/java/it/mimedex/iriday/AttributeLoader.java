/*
 * Loads the dynamic attribute definitions for a table, and can fill them with the stored values
 * and selected choices of one entity. It runs up to three content-provider queries in a fixed
 * order. The first builds one TaskEntry per attribute and one NamedItem per choice row, and
 * indexes both by id in SparseArrays. The second and third only look up those indexes to set
 * values and mark selections. Rows for attributes or choices that the first query did not return
 * are skipped.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AttributeDisplayType;
import unnamed.AttributeType;
import unnamed.NamedItem;
import unnamed.DebugLog;
import unnamed.TaskEntry;

public abstract class AttributeLoader {

    public static final int NO_ID = 0;

    static {
        DebugLog.makeLogTag("AttrStatics");
    }

    /**
     * A null categoryId limits the result to attributes with no table type. entityId takes
     * precedence over entitySk. If both are null, only the definitions are returned, with no
     * values or selections. grossMass is copied onto every entry unchanged.
     */
    public static ArrayList loadAttributes(ContentResolver resolver, String tableName, Integer categoryId, Integer entityId, String entitySk, String grossMass) {
        ArrayList entries = new ArrayList();
        SparseArray attrsArray = new SparseArray();
        SparseArray choiceArray = new SparseArray();

        String[] selectStr = {
                "tAttributes._id AS attributeId",
                "tAttributes.AttributeCode",
                "tAttributes.AttributeDisplayTypeId AS attributeDisplayTypeId",
                "tAttributes.AttributeTypeId AS attributeTypeId",
                "tAttributes.IsRequired AS attributeIsRequired",
                "tAttributes.EditableInApp AS attributeIsEditable",
                "tAttributeDescriptions.Description AS attributeDescription",
                "tAttributeChoices._id AS choiceId",
                "tAttributeChoiceDescriptions.Description AS choiceDescription"
        };
        // The base filter is reused by the selected-choices query later on. For example,
        // categoryId 5 gives "TableTypeId IS NULL OR TableTypeId = 5", which keeps the generic
        // attributes plus those of category 5.
        String selectWhereStr = ViewInflater.concat("tAttributes.TableName = '", tableName,"'");
        if (categoryId == null) {
            selectWhereStr += " AND tAttributes.TableTypeId IS NULL";
        } else {
            selectWhereStr += " AND (tAttributes.TableTypeId IS NULL OR tAttributes.TableTypeId = " + categoryId + ")";
        }
        // This order sets the order of the returned entries by attribute description, and the
        // order of each attribute's choices by choice description.
        String orderBy = "tAttributeDescriptions.Description,tAttributeChoiceDescriptions.Description";
        String locale = Locale.getDefault().toString();
        // Passes the default locale string, such as it_IT, as the locale query parameter of the
        // URI.
        Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ATTRIBUTI_DINAMICI.getUri(), "locale", locale);

        Cursor cursor = null;
        // cerco le traduzioni degli attributi e delle eventuali scelte
        try {
            cursor = resolver.query(uri, selectStr, selectWhereStr, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int attributeId = cursor.getInt(cursor.getColumnIndex("attributeId"));
                    TaskEntry taskEntry = (TaskEntry) attrsArray.get(attributeId);
                    // An attribute can come back on several rows, one per choice. Only its first
                    // row builds the entry; later rows only add choices to it.
                    if (taskEntry == null) {
                        // non avevo inserito questo attributo precedentemente
                        taskEntry = new TaskEntry();
                        entries.add(taskEntry); // lista ordinata per descrizione (traduzione) attributo
                        attrsArray.put(attributeId, taskEntry); // coppie (ID attributo dinamico --> oggetto Attributo)
                        taskEntry.id = attributeId;
                        taskEntry.rowId = entityId;
                        taskEntry.grossMass = grossMass;
                        taskEntry.code = cursor.getString(cursor.getColumnIndex("AttributeCode"));
                        taskEntry.displayType = AttributeDisplayType.getEnum(cursor.getInt(cursor.getColumnIndex("attributeDisplayTypeId"))); // prendo la vista di sviluppo (display type) dell'attributo
                        taskEntry.type = AttributeType.getEnum(cursor.getInt(cursor.getColumnIndex("attributeTypeId"))); // prendo il tipo dell'attributo
                        taskEntry.description = cursor.getString(cursor.getColumnIndex("attributeDescription"));  // prendo la descrizione dell'attributo (traduzione)
                        // If there is no translated description, the attribute code is shown
                        // instead.
                        if (TextUtils.isEmpty(taskEntry.description)) {
                            taskEntry.description = taskEntry.code;
                        }
                        taskEntry.required = cursor.getInt(cursor.getColumnIndex("attributeIsRequired")) == 1;
                        boolean editable = cursor.getInt(cursor.getColumnIndex("attributeIsEditable")) == 1;
                        taskEntry.editable = editable;
                        // The entry is editable only when the database flag is set and its display
                        // type also allows editing.
                        taskEntry.editable = editable && taskEntry.displayType.isEditable();
                    }
                    ArrayList choices = taskEntry.choices;
                    // Only list display types collect choices; for other types the choice columns
                    // are ignored.
                    if (taskEntry.displayType == AttributeDisplayType.CHECKBOXLIST || taskEntry.displayType == AttributeDisplayType.DROPDOWNLIST) {
                        // inserisco questa scelta
                        int choiceId = cursor.getInt(cursor.getColumnIndex("choiceId"));
                        NamedItem choice = new NamedItem();
                        choices.add(choice); // array scelte per questo attributo
                        // This index is keyed by choice id across all attributes, so the
                        // selections query can find a choice without going through its attribute.
                        choiceArray.put(choiceId, choice); // array di tutte le scelte di tutti gli attributi
                        choice.name = cursor.getString(cursor.getColumnIndex("choiceDescription"));// prendo la descrizione
                        // The 0-based index within this attribute's list, so its third choice gets
                        // 2. It is copied to selectedPosition when a dropdown choice is selected.
                        choice.position = choices.size() - 1;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no entity to read from, the definitions are returned without values.
        if (entityId == null && entitySk == null) {
            return entries;
        }
        Uri attributeUri;
        Uri choicesUri;

        // cerco i valori degli attributi per l'entità specificata
        String[] attributeValuesProjection;
        String[] choiceProjection;
        // Copies the base filter before either branch adds to it. Strings are immutable, so the
        // values query and the choices query end up with different filters over the same base.
        String attributeValuesSelectionStr = selectWhereStr;
        // A numeric row id reads from the plain value tables; otherwise the sync key is matched in
        // the Sk tables.
        if (entityId != null) {
            attributeUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_VALUES.getUri();
            attributeValuesProjection = new String[] {
                "tAttributes._id AS attributeId",
                "tAttributeValues.Value AS value"
            };
            attributeValuesSelectionStr += " AND tAttributeValues.ReferenceTableRowId = " + entityId;
            
            choicesUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_SELECTED_CHOICES.getUri();
            // cerco le scelte fatte per l'entità specificata
            choiceProjection = new String[] {
                "tAttributes._id AS attributeId",
                "tAttributeSelectedChoices.ChoiceId AS selectedChoiceId",
                "tAttributeChoices._id AS choiceId"
            };
            // Appended to the base filter itself, which the selected-choices query uses further
            // down.
            selectWhereStr += " AND tAttributeSelectedChoices.ReferenceTableRowId = " + entityId;
        } else {
            attributeUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_VALUES_SK.getUri();
            attributeValuesProjection = new String[] {
                "tAttributes._id AS attributeId",
                "tAttributeValuesSk.Value AS value"
            };
            attributeValuesSelectionStr += " AND tAttributeValuesSk.ReferenceTableRowSyncKey = '" + entitySk + "'";

            choicesUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_SELECTED_CHOICES_SK.getUri();
            // cerco le scelte fatte per l'entità specificata
            choiceProjection = new String[] {
                "tAttributes._id AS attributeId",
                "tAttributeSelectedChoicesSk.ChoiceId AS selectedChoiceId",
                "tAttributeChoices._id AS choiceId"
            };
            selectWhereStr += " AND tAttributeSelectedChoicesSk.ReferenceTableRowSyncKey = '" + entitySk + "'";
        }
        try {
            // Each row sets the value of its attribute. If an attribute has several rows, the last
            // one read is kept.
            cursor = resolver.query(attributeUri, attributeValuesProjection, attributeValuesSelectionStr, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int attributeId = cursor.getInt(cursor.getColumnIndex("attributeId"));
                    TaskEntry taskEntry = (TaskEntry) attrsArray.get(attributeId);
                    if (taskEntry == null) {
                        continue;
                    }
                    taskEntry.value = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // cerco le scelte fatte per l'entità specificata
        try {
            cursor = resolver.query(choicesUri, choiceProjection, selectWhereStr, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int attributeId = cursor.getInt(cursor.getColumnIndex("attributeId"));
                    TaskEntry taskEntry = (TaskEntry) attrsArray.get(attributeId);
                    // Selections only apply to checkbox-list and dropdown attributes that the
                    // first query loaded.
                    if (taskEntry == null || taskEntry.displayType != AttributeDisplayType.CHECKBOXLIST && taskEntry.displayType != AttributeDisplayType.DROPDOWNLIST) {
                        continue;
                    }
                    int choiceId = cursor.getInt(cursor.getColumnIndex("choiceId"));
                    // The match uses the choiceId column, looked up in the index built from the
                    // first query.
                    NamedItem choice = (NamedItem) choiceArray.get(choiceId);
                    if (choice == null) {
                        continue;
                    }
                    choice.selected = true;
                    // A dropdown holds a single choice, so its value becomes the choice text and
                    // its position is recorded; if several rows match, the last one wins. A
                    // checkbox list only gets its selected flags set.
                    if (taskEntry.displayType == AttributeDisplayType.DROPDOWNLIST) {
                        taskEntry.value = choice.name; //testo della scelta scelta
                        taskEntry.selectedPosition = choice.position; //posizione della scelta scelta
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }
}
