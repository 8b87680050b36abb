/*
 * Loads the dynamic attributes of one table row through the content provider in three query
 * passes. The first pass reads the attribute definitions, each joined with its choices and the
 * current locale's descriptions, and creates one AttributeData per attribute id and one
 * AttributeChoice per row of a list-type attribute. Two SparseArrays index these objects by id.
 * The second pass fills in each attribute's value and the third marks the selected choices,
 * looking up the row by its numeric id or, failing that, by its sync key. The later passes only
 * update objects from the first pass, and each cursor is closed in a finally block.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AttributeChoice;
import unnamed.AttributeData;
import unnamed.AttributeType;
import unnamed.ViewInflater;
import unnamed.FieldType;
import unnamed.DebugLog;

public abstract class DynamicAttributeLoader {

	static { DebugLog.makeLogTag("AttrStatics"); }

	public static final int DEFAULT_ID = 0;

	/**
	 * Returns a raw list of AttributeData in the order the first query returns them, which is
	 * sorted by attribute description. A non-null referenceTableRowId wins over the sync key. When
	 * both are null, the list holds definitions only, with no values and no selections.
	 */
	public static ArrayList loadAttributes(ContentResolver contentResolver, String tableName,
			Integer tableTypeId, Integer referenceTableRowId, String referenceTableRowSyncKey,
			String alwaysEditableAttrCodes) {

		ArrayList attributesResult = new ArrayList();
		// A single choice map serves all attributes, keyed by choice id, so a later row with the
		// same choice id replaces the earlier entry.
		SparseArray attributesIdMap = new SparseArray();
		SparseArray choicesIdMap = new SparseArray();


		//-----------------------------------------------------------------------------------------
		// Elenco essenziale (senza valori)
		//-----------------------------------------------------------------------------------------
		String[] elencoEssenzialeAttributiColumns = new String[]
				{"tAttributes._id AS attributeId",
						"tAttributes.AttributeCode",
						"tAttributes.AttributeDisplayTypeId AS attributeDisplayTypeId",
						"tAttributes.AttributeTypeId AS attributeTypeId",
						"tAttributes.IsRequired AS attributeIsRequired",
						"tAttributes.EditableInApp AS attributeIsEditable",
						"tAttributeDescriptions.Description AS attributeDescription",
						"tAttributeChoices._id AS choiceId",
						"tAttributeChoiceDescriptions.Description AS choiceDescription"
				};

		// Gli apici vengono raddoppiati per non rompere la stringa SQL
		String elencoEssenzialeWhere = "tAttributes.TableName = '" + String.valueOf(tableName).replace("'", "''") + "'";
		// With no type id, only untyped attributes are loaded. With type id 3, rows whose
		// TableTypeId is NULL or 3 are loaded. The later passes extend this same WHERE clause, so
		// values and choices follow the same filter.
		if (tableTypeId == null) {
			elencoEssenzialeWhere += " AND tAttributes.TableTypeId IS NULL";
		}
		else {
			elencoEssenzialeWhere += " AND (tAttributes.TableTypeId IS NULL OR tAttributes.TableTypeId = " + tableTypeId + ")";
		}

		// Locale.toString gives a form such as "it_IT", which is passed to the provider as the
		// "locale" query parameter.
		String locale = Locale.getDefault().toString();

		Uri attributiUri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ATTRIBUTI_DINAMICI.getUri(), "locale", locale);
		Cursor elencoEssenzialeAttributiCursor = null;
		try {
			// Because rows are sorted by description rather than by id, the rows of one attribute
			// may not be next to each other, so the map lookup below finds its object whatever the
			// row order.
			elencoEssenzialeAttributiCursor = contentResolver.query(attributiUri,
					elencoEssenzialeAttributiColumns,
					elencoEssenzialeWhere,
					null,
					"tAttributeDescriptions.Description,tAttributeChoiceDescriptions.Description");

			if (elencoEssenzialeAttributiCursor != null) {

				while (elencoEssenzialeAttributiCursor.moveToNext()) {

					// Each cursor row is one attribute-and-choice pair. The first row seen for an
					// attribute creates its object, and later rows only add choices.
					int attributeId = elencoEssenzialeAttributiCursor.getInt(elencoEssenzialeAttributiCursor.getColumnIndex("attributeId"));
					AttributeData attributeData = (AttributeData)attributesIdMap.get(attributeId);
					if (attributeData == null) {

						attributeData = new AttributeData();
						attributesResult.add(attributeData);
						attributesIdMap.put(attributeId, attributeData);

						attributeData.id = attributeId;
						attributeData.code = elencoEssenzialeAttributiCursor.getString(elencoEssenzialeAttributiCursor.getColumnIndex("AttributeCode"));
						attributeData.referenceTableRowId = referenceTableRowId;
						attributeData.alwaysEditableAttrCodes = alwaysEditableAttrCodes;
						attributeData.displayType = FieldType.getEnum(elencoEssenzialeAttributiCursor.getInt(elencoEssenzialeAttributiCursor.getColumnIndex("attributeDisplayTypeId")));
						attributeData.type = AttributeType.getEnum(elencoEssenzialeAttributiCursor.getInt(elencoEssenzialeAttributiCursor.getColumnIndex("attributeTypeId")));
						attributeData.description = elencoEssenzialeAttributiCursor.getString(elencoEssenzialeAttributiCursor.getColumnIndex("attributeDescription"));
						// An empty or null description falls back to the attribute code.
						if (TextUtils.isEmpty(attributeData.description)) {
							attributeData.description = attributeData.code;
						}

						attributeData.isRequired = elencoEssenzialeAttributiCursor.getInt(elencoEssenzialeAttributiCursor.getColumnIndex("attributeIsRequired")) == 1;
						attributeData.isEditable = elencoEssenzialeAttributiCursor.getInt(elencoEssenzialeAttributiCursor.getColumnIndex("attributeIsEditable")) == 1;
						// An attribute is editable only when both the database flag and its
						// display type allow it.
						attributeData.isEditable = attributeData.isEditable && attributeData.displayType.isEditable();

					}

					// Per i due tipi di lista faccio un RIGA CHOICE implementativa per ogni riga di visualizzazione.
					ArrayList attributeChoices = attributeData.choices;
					// Only the two list types collect choices. For any other type, the choice
					// columns are ignored.
					if (attributeData.displayType == FieldType.CHECKBOXLIST
							|| attributeData.displayType == FieldType.DROPDOWNLIST) {

						int choiceId = elencoEssenzialeAttributiCursor.getInt(elencoEssenzialeAttributiCursor.getColumnIndex("choiceId"));
						AttributeChoice attributeChoice = new AttributeChoice();
						attributeChoices.add(attributeChoice);
						choicesIdMap.put(choiceId, attributeChoice);

						attributeChoice.description = elencoEssenzialeAttributiCursor.getString(elencoEssenzialeAttributiCursor.getColumnIndex("choiceDescription"));
						// The index is the choice's position in its list, so the third choice
						// added gets 2. The selection pass copies it into selectedChoiceIndex.
						attributeChoice.index = attributeChoices.size() - 1;

					}

				}

			}

		}
		finally {
			if (elencoEssenzialeAttributiCursor != null) {
				elencoEssenzialeAttributiCursor.close();
			}
		}


		//-----------------------------------------------------------------------------------------
		// Valori
		//-----------------------------------------------------------------------------------------
		if (referenceTableRowId == null) {

			// When neither identifier is given, the method returns definitions only and skips both
			// value and selection passes.
			if (referenceTableRowSyncKey == null) {
				return attributesResult;
			}

			// Valori per riga identificata da sync key
			Uri valoriUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_VALUES_SK.getUri();

			String[] valoriColumns = new String[]
					{"tAttributes._id AS attributeId",
							"tAttributeValuesSk.Value AS value"
					};

			// Extends the definition filter, and doubles the quotes in the sync key the same way
			// as the table name.
			String valoriWhere = elencoEssenzialeWhere
					+ " AND tAttributeValuesSk.ReferenceTableRowSyncKey"
					+ " = '" + referenceTableRowSyncKey.replace("'", "''") + "'";

			Cursor valoriCursor = null;
			try {
				valoriCursor = contentResolver.query(valoriUri,
						valoriColumns,
						valoriWhere,
						null,
						null);

				if (valoriCursor != null) {

					// If several rows carry the same attribute, the last one sets the value. Ids
					// that were not loaded in the first pass are skipped.
					while (valoriCursor.moveToNext()) {
						int id = valoriCursor.getInt(valoriCursor.getColumnIndex("attributeId"));
						AttributeData attributeData = (AttributeData)attributesIdMap.get(id);
						if (attributeData != null) {
							attributeData.value = valoriCursor.getString(valoriCursor.getColumnIndex("value"));
						}
					}

				}

			}
			finally {
				if (valoriCursor != null) {
					valoriCursor.close();
				}
			}

		}
		else {

			// Valori per riga identificata da id
			Uri valoriUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_VALUES.getUri();

			String[] valoriColumns = new String[]
					{"tAttributes._id AS attributeId",
							"tAttributeValues.Value AS value"
					};

			// The numeric row id is added to the SQL directly, without quotes.
			String valoriWhere = elencoEssenzialeWhere
					+ " AND tAttributeValues.ReferenceTableRowId"
					+ " = " + referenceTableRowId;

			Cursor valoriCursor = null;
			try {
				valoriCursor = contentResolver.query(valoriUri,
						valoriColumns,
						valoriWhere,
						null,
						null);

				if (valoriCursor != null) {

					while (valoriCursor.moveToNext()) {
						int id = valoriCursor.getInt(valoriCursor.getColumnIndex("attributeId"));
						AttributeData attributeData = (AttributeData)attributesIdMap.get(id);
						if (attributeData != null) {
							attributeData.value = valoriCursor.getString(valoriCursor.getColumnIndex("value"));
						}
					}

				}

			}
			finally {
				if (valoriCursor != null) {
					valoriCursor.close();
				}
			}

		}


		//-----------------------------------------------------------------------------------------
		// Scelte
		//-----------------------------------------------------------------------------------------
		if (referenceTableRowId != null) {

			// Scelte per riga identificata da id
			Uri scelteUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_SELECTED_CHOICES.getUri();

			// Same id-based lookup as the value pass, but against the selected-choice rows.
			String[] scelteColumns = new String[]
					{"tAttributes._id AS attributeId",
							"tAttributeSelectedChoices.ChoiceId AS selectedChoiceId",
							"tAttributeChoices._id AS choiceId"
					};

			String scelteWhere = elencoEssenzialeWhere
					+ " AND tAttributeSelectedChoices.ReferenceTableRowId"
					+ " = " + referenceTableRowId;

			Cursor scelteCursor = null;
			try {
				scelteCursor = contentResolver.query(scelteUri,
						scelteColumns,
						scelteWhere,
						null,
						null);

				if (scelteCursor != null) {

					while (scelteCursor.moveToNext()) {
						int attributeId = scelteCursor.getInt(scelteCursor.getColumnIndex("attributeId"));
						AttributeData attributeData = (AttributeData)attributesIdMap.get(attributeId);
						if (attributeData != null) {
							// A dropdown takes the selected choice's description as its value,
							// replacing what the value pass set, and records its index; if several
							// rows match, the last one wins. A checkbox list only flags each
							// selected choice.
							if (attributeData.displayType == FieldType.CHECKBOXLIST
									|| attributeData.displayType == FieldType.DROPDOWNLIST) {
								int id = scelteCursor.getInt(scelteCursor.getColumnIndex("choiceId"));
								AttributeChoice attributeChoice = (AttributeChoice)choicesIdMap.get(id);
								if (attributeChoice != null) {
									attributeChoice.isSelected = true;
									if (attributeData.displayType == FieldType.DROPDOWNLIST) {
										attributeData.value = attributeChoice.description;
										attributeData.selectedChoiceIndex = attributeChoice.index;
									}
								}
							}
						}
					}

				}

			}
			finally {
				if (scelteCursor != null) {
					scelteCursor.close();
				}
			}

		}
		else {

			// Scelte per riga identificata da sync key
			Uri scelteUri = IridayProvider.UriTarget.ATTRIBUTI_DINAMICI_SELECTED_CHOICES_SK.getUri();

			String[] scelteColumns = new String[]
					{"tAttributes._id AS attributeId",
							"tAttributeSelectedChoicesSk.ChoiceId AS selectedChoiceId",
							"tAttributeChoices._id AS choiceId"
					};

			// The sync key cannot be null in this branch, because the method returned earlier when
			// both identifiers were null.
			String scelteWhere = elencoEssenzialeWhere
					+ " AND tAttributeSelectedChoicesSk.ReferenceTableRowSyncKey"
					+ " = '" + referenceTableRowSyncKey.replace("'", "''") + "'";

			Cursor scelteCursor = null;
			try {
				scelteCursor = contentResolver.query(scelteUri,
						scelteColumns,
						scelteWhere,
						null,
						null);

				if (scelteCursor != null) {

					while (scelteCursor.moveToNext()) {
						int attributeId = scelteCursor.getInt(scelteCursor.getColumnIndex("attributeId"));
						AttributeData attributeData = (AttributeData)attributesIdMap.get(attributeId);
						if (attributeData != null) {
							if (attributeData.displayType == FieldType.CHECKBOXLIST
									|| attributeData.displayType == FieldType.DROPDOWNLIST) {
								int id = scelteCursor.getInt(scelteCursor.getColumnIndex("choiceId"));
								AttributeChoice attributeChoice = (AttributeChoice)choicesIdMap.get(id);
								if (attributeChoice != null) {
									attributeChoice.isSelected = true;
									if (attributeData.displayType == FieldType.DROPDOWNLIST) {
										attributeData.value = attributeChoice.description;
										attributeData.selectedChoiceIndex = attributeChoice.index;
									}
								}
							}
						}
					}

				}

			}
			finally {
				if (scelteCursor != null) {
					scelteCursor.close();
				}
			}

		}

		// Attributes that had no stored value keep whatever AttributeData holds by default.
		return attributesResult;

	}

}
