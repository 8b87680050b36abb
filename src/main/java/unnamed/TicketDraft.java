/*
 * Edit state of a ticket form, with change detection. saveSnapshot copies the current fields into
 * snapshot. isDirty compares code, trimmed description and owner against that snapshot, then
 * compares each dynamic value against the notes of its field definition. collectChanges returns
 * the changed dynamic values. A draft whose snapshot was never saved always reports dirty.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Objects;

public final class TicketDraft {

    public String code;
    public String category;
    public String description;
    public String title;
    public Integer id;
    public DateValue startDate;
    public DateValue endDate;
    public String status;
    public Integer priority;
    public NumberValue owner;
    public LabeledItem assignee;
    public ChoiceValue location;
    public RangeValue created;
    public RangeValue updated;
    public AttachmentValue reference;

    /** Mappa id campo  → definizione campo */
    public SparseArray<TaskEntry> fieldDefinitions = new SparseArray<>();

    /** Mappa id campo  → valore (String) */
    public final SparseArray<String> values = new SparseArray<>();

    /**
     * The copy taken by saveSnapshot; it is null until then.
     */
    public TicketDraft snapshot;

    public boolean isDirty() {
        // With no baseline yet, every draft counts as changed.
        if (snapshot == null)
            return true;

        if (!Objects.equals(code, snapshot.code)) {
            return true;
        }
        String empty = StringUtils.EMPTY;
        // Null and surrounding whitespace are ignored, so abc followed by spaces equals abc in the
        // snapshot.
        boolean coreChanged = !Objects.equals((description == null ? "" : description).trim(),
                        (snapshot.description == null ? "" : snapshot.description).trim()) ||
                !Objects.equals(owner, snapshot.owner);
        if (coreChanged) {
            return true;
        }

        // Verifica dei campi dinamici tramite fieldDefinitions per avere type (CHECKBOX vs altri)
        for (int i = 0; i < values.size(); i++) {
            // Dynamic values are compared with the definition's notes, not with the snapshot, and
            // ids without a definition are skipped.
            int id = values.keyAt(i);
            String value = values.valueAt(i);
            String emptyValue = StringUtils.EMPTY;
            String newVal = (value == null ? "" : value).trim();
            TaskEntry def = this.fieldDefinitions.get(id);
            if (def != null) {
                String oldVal = (def.notes == null ? "" : def.notes).trim();
                if (def.type == DisplayType.CHECKBOX) {
                    // parseBoolean treats only a case-insensitive true as true, so TRUE against
                    // true, or yes against an empty value, counts as no change.
                    boolean newBool = Boolean.parseBoolean(newVal);
                    boolean oldBool = Boolean.parseBoolean(oldVal);
                    if (newBool != oldBool)
                        return true;
                } else {
                    if (!newVal.equals(oldVal))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same comparison as the dynamic loop in isDirty and returns one IndexedLabel per
     * changed field, holding the trimmed new value and the field id. The labels come in ascending
     * id order, the order SparseArray keeps its keys in. Code, description and owner are not
     * included.
     */
    public ArrayList<IndexedLabel> collectChanges() {
        ArrayList<IndexedLabel> out = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            int id = values.keyAt(i);
            String value = values.valueAt(i);
            String emptyValue = StringUtils.EMPTY;
            String newVal = (value == null ? "" : value).trim();
            TaskEntry def = this.fieldDefinitions.get(id);
            if (def != null) {
                String oldVal = (def.notes == null ? "" : def.notes).trim();
                if (def.type == DisplayType.CHECKBOX) {
                    boolean newBool = Boolean.parseBoolean(newVal);
                    boolean oldBool = Boolean.parseBoolean(oldVal);
                    if (newBool != oldBool) {
                        out.add(new IndexedLabel(newVal, id));
                    }
                } else {
                    if (!newVal.equals(oldVal)) {
                        out.add(new IndexedLabel(newVal, id));
                    }
                }
            }
        }

        return out;
    }

    public void saveSnapshot() {
        // Assignee, location, owner, created, updated, reference and both dates are copied into
        // new objects. The String and Integer fields are shared references, which these immutable
        // types allow. values is not copied.
        TicketDraft snap = new TicketDraft();
        snap.code = this.code;
        snap.category = this.category;
        snap.description = this.description;
        snap.title = this.title;
        snap.id = this.id;
        snap.startDate = this.startDate;
        snap.endDate = this.endDate;
        snap.status = this.status;
        snap.priority = this.priority;
        snap.status = this.status;
        if (this.assignee != null) {
            LabeledItem copy = new LabeledItem();
            copy.id = this.assignee.id;
            copy.label = this.assignee.label;
            copy.code = this.assignee.code;
            snap.assignee = copy;
        }
        if (this.location != null) {
            ChoiceValue copy = new ChoiceValue();
            copy.id = this.location.id;
            copy.label = this.location.label;
            snap.location = copy;
        }
        if (this.owner != null) {
            NumberValue copy = new NumberValue();
            copy.id = this.owner.id;
            copy.value = this.owner.value;
            snap.owner = copy;
        }
        if (this.created != null) {
            RangeValue copy = new RangeValue();
            copy.id = this.created.id;
            copy.start = this.created.start;
            copy.end = this.created.end;
            snap.created = copy;
        }
        if (this.updated != null) {
            RangeValue copy = new RangeValue();
            copy.id = this.updated.id;
            copy.start = this.updated.start;
            copy.end = this.updated.end;
            snap.updated = copy;
        }
        if (this.reference != null) {
            AttachmentValue copy = new AttachmentValue();
            copy.id = this.reference.id;
            copy.name = this.reference.name;
            snap.reference = copy;
        }

        if (this.startDate != null) {
            DateValue copy = new DateValue();
            copy.value = this.startDate.value;
            copy.text = this.startDate.text;
            snap.startDate = copy;
        }
        if (this.endDate != null) {
            DateValue copy = new DateValue();
            copy.value = this.endDate.value;
            copy.text = this.endDate.text;
            snap.endDate = copy;
        }
        // The snapshot shares this same SparseArray instance, so definitions added later show up
        // in both drafts.
        snap.fieldDefinitions = this.fieldDefinitions;
        this.snapshot = snap;
    }
}
