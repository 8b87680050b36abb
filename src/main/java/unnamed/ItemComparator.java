/*
 * Orders list rows of one type, picked by the mode fixed at construction, by walking sortKeys in
 * order and returning the first non-zero comparison, or 0 when every key ties. Each key's
 * comparison is chosen by its ordinal. The five setters each fill sortKeys with the same
 * ListSortKey layout for a given ListSortType ordinal, and one must run before compare, whose loop
 * cannot read a null array. Every mode but 1 reads the array as ListSortKey[]. Mode 1 reads it as
 * SortField[], which no setter builds, so a ListSortKey[] there makes the cast throw
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    
    /**
     * mode picks the row class that compare casts to; sortKeys holds the keys in priority order,
     * and each setter call replaces it rather than merging into it.
     */
    public final byte mode;public Enum[] sortKeys;

    
    /**
     * The mode cannot change later, so one ItemComparator serves a single row type.
     */
    public ItemComparator(byte mode_)
    {
        mode = mode_;
    }// ITEM COMPARATOR COSTRUTTORE
    
    /**
     * Fills sortKeys from the phase's ordinal: 0 and 1 each give two keys and 2 gives three, with
     * ITEM_CODE last in every layout as the final tiebreak. For example, ordinal 2 compares
     * production order priority first, then state sorting, then code.
     */
    public final void setPhaseSortKeys(ListSortType phase)
    {
        // An ordinal outside 0 to 2 matches no case and leaves the previous array in place, or
        // null if none was set.
        switch(phase.ordinal())
        {
            case 0:
                sortKeys = new ListSortKey[]{
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new ListSortKey[]{
                    ListSortKey.USER_PRIORITY,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new ListSortKey[]{
                    ListSortKey.PRODUCTION_ORDER_PRIORITY,
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
        }
    }// SET PHASE SORT KEYS
    
    /**
     * Same three layouts as setPhaseSortKeys, for mode 4 rows (order groups).
     */
    public final void setOrderSortKeys(ListSortType mode)
    {
        // The switch reads ListSortType by ordinal, so reordering that enum changes which layout
        // each value gets.
        switch(mode.ordinal())
        {
            case 0:
                sortKeys = new ListSortKey[]{
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new ListSortKey[]{
                    ListSortKey.USER_PRIORITY,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new ListSortKey[]{
                    ListSortKey.PRODUCTION_ORDER_PRIORITY,
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
        }
    }// SET ORDER SORT KEYS
    
    /**
     * Same three layouts, for the default branch of compare (production orders).
     */
    public final void setGroupSortKeys(ListSortType mode)
    {
        // Writes the same sortKeys field as the other setters, so the last setter called decides
        // the keys whatever the mode.
        switch(mode.ordinal())
        {
            case 0:
                sortKeys = new ListSortKey[]{
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new ListSortKey[]{
                    ListSortKey.USER_PRIORITY,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new ListSortKey[]{
                    ListSortKey.PRODUCTION_ORDER_PRIORITY,
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
        }
    }// SET GROUP SORT KEYS
    
     /**
      * Same three layouts, for mode 2 rows (contacts).
      */
     public final void setStageSortKeys(ListSortType phase) {
        // All five setters give identical arrays for the same ordinal, so which one is called does
        // not change the order compare produces.
        switch (phase.ordinal()) {
            case 0:
                sortKeys = new ListSortKey[]{
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new ListSortKey[]{
                    ListSortKey.USER_PRIORITY,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new ListSortKey[]{
                    ListSortKey.PRODUCTION_ORDER_PRIORITY,
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
        }
    }// SET STAGE SORT KEYS
    
    /**
     * Same three layouts, for mode 3 rows (orders, GroupKey2).
     */
    public final void setStateSortKeys(ListSortType mode) {
        switch (mode.ordinal()) {
            case 0:
                sortKeys = new ListSortKey[]{
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new ListSortKey[]{
                    ListSortKey.USER_PRIORITY,
                    ListSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new ListSortKey[]{
                    ListSortKey.PRODUCTION_ORDER_PRIORITY,
                    ListSortKey.ITEM_STATE_SORTING,
                    ListSortKey.ITEM_CODE
                };
                break;
        }
    }// SET STATE SORT KEYS
    
    /**
     * Casts both rows to the class for mode, so rows of any other class throw ClassCastException.
     * Each branch loops over the keys, runs the comparison matching the key's ordinal, returns the
     * first non-zero result and otherwise breaks out to return 0.
     */
    @Override
    public final int compare(Object row1, Object row2) {
     switch(mode)
        {
            case 0:
            {
                ArticlesItem first = (ArticlesItem) row1;
                ArticlesItem second = (ArticlesItem) row2;
                
                // Keys are matched by ordinal, not by name, so the declaration order of
                // ListSortKey decides which comparison each key runs. Reordering the enum changes
                // the sort.
                for (ListSortKey key : (ListSortKey[]) sortKeys) {
                    // A key whose ordinal is above 3 matches no case, stays at 0 and never decides
                    // the order.
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            // Ascending by sortIndex: 2 against 5 gives -3, so the first row sorts
                            // earlier.
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            // A row of kind ARTICLE_STAGE_GROUP throws NullPointerException on
                            // this key, each row checked before its stage is read, so such rows
                            // cannot be sorted by code or production order priority.
                            if (first.mode == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.stage.articleCode;
                            if (second.mode == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            // String.compareTo is case-sensitive and compares UTF-16 units, so "B"
                            // sorts before "a".
                            result = c1.compareTo(second.stage.articleCode);
                            break;
                        case 2:
                            if (first.mode == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.stage.productionOrder.priority;
                            if (second.mode == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.stage.productionOrder.priority;

                            // Descending with nulls last: priorities 5.0 and 2.0 give
                            // 2.0.compareTo(5.0) = -1, so 5.0 sorts first; a null first value
                            // against a non-null one gives 1, and two nulls give 0 so the next key
                            // decides.
                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            // No row type check here; stage is read for every row,
                            // ARTICLE_STAGE_GROUP included.
                            Double u1 = first.stage.userPriority;
                            Double u2 = second.stage.userPriority;

                            // User priority follows the same descending, nulls-last rule as
                            // production order priority.
                            if (u1 != null) {
                                result = u2 != null ? u2.compareTo(u1) : -1;
                            } else {
                                result = u2 != null ? 1 : 0;
                            }
                            break;
                    }
                    
                    // A tie on this key moves on to the next key; a decided key returns at once,
                    // so later keys are not evaluated.
                    if (result != 0) return result;
                }
                // Leaving the loop means every key tied, and compare returns 0.
                break;
            }
            case 4:
            {
                // Mode 4 rows keep their grouping in kind and their values in info.
                OrderGroupRow first = (OrderGroupRow) row1;
                OrderGroupRow second = (OrderGroupRow) row2;

                // Same key rules as mode 0, applied to OrderGroupRow rows.
                for (ListSortKey key : (ListSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            // Here the ARTICLE_STAGE_GROUP guard tests kind before info.label is
                            // read.
                            if (first.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.info.label;
                            if (second.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.info.label);
                            break;
                        case 2:
                            if (first.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.info.productionOrderPriority;
                            if (second.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.info.productionOrderPriority;

                            // Same descending, nulls-last rule: 1.0 against null gives -1, so the
                            // row with a priority comes first.
                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            Double u1 = first.info.userPriority;
                            Double u2 = second.info.userPriority;

                            if (u1 != null) {
                                result = u2 != null ? u2.compareTo(u1) : -1;
                            } else {
                                result = u2 != null ? 1 : 0;
                            }
                            break;
                    }
                    
                    if (result != 0) return result;
                }
                break;
            }
            case 3:
            {
                // Mode 3 compares GroupKey2 values, whose byte sortIndex keeps the key 0
                // difference between -255 and 255.
                GroupKey2 first = (GroupKey2) row1;
                GroupKey2 second = (GroupKey2) row2;
                
                for (ListSortKey key : (ListSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            // The guard tests stage, the GroupingMode field of GroupKey2, before
                            // item.code is read.
                            if (first.stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.item.code;
                            if (second.stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.item.code);
                            break;
                        case 2:
                            if (first.stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.item.productionOrderPriority;
                            if (second.stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.item.productionOrderPriority;

                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            Double u1 = first.item.userPriority;
                            Double u2 = second.item.userPriority;

                            if (u1 != null) {
                                result = u2 != null ? u2.compareTo(u1) : -1;
                            } else {
                                result = u2 != null ? 1 : 0;
                            }
                            break;
                    }
                    
                    if (result != 0) return result;
                }
                break;
            }
            case 2:
            {
                // Mode 2 rows keep their grouping in type and their values in report.
                ContactItem first = (ContactItem) row1;
                ContactItem second = (ContactItem) row2;
                
                // Same key rules as mode 0, applied to ContactItem rows (by name).
                for (ListSortKey key : (ListSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            // Each row's type is checked before its report.name is read.
                            if (first.type == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.report.name;
                            if (second.type == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.report.name);
                            break;
                        case 2:
                            if (first.type == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.report.productionOrderPriority;
                            if (second.type == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.report.productionOrderPriority;

                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            Double u1 = first.report.userPriority;
                            Double u2 = second.report.userPriority;

                            if (u1 != null) {
                                result = u2 != null ? u2.compareTo(u1) : -1;
                            } else {
                                result = u2 != null ? 1 : 0;
                            }
                            break;
                    }
                    
                    if (result != 0) return result;
                }
                break;
            }
            case 1:
            {

                // Mode 1 casts to StageListItem, whose type is a StageRowType, so none of the
                // ARTICLE_STAGE_GROUP guards apply here.
                StageListItem first = (StageListItem) row1;
                StageListItem second = (StageListItem) row2;
                
                // Mode 1 reads sortKeys as SortField[], a separate key set with seven
                // comparisons.
                for (SortField key : (SortField[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            // Row types are ordered by their declaration order.
                            result = first.type.ordinal() - second.type.ordinal();
                            break;
                        case 1:
                            // Ascending by stage.sortOrder: 1 against 4 gives -3.
                            result = first.stage.sortOrder - second.stage.sortOrder;
                            break;
                        case 2:
                            // The stages' visual order (VisualOrder), ascending.
                            result = first.stage.progress - second.stage.progress;
                            break;
                        case 3:
                            // I gruppi usano il codice del gruppo, le altre righe la descrizione o il codice
                            String name1;
                            if (first.type != StageRowType.GROUP) {
                                name1 = first.stage.description;
                                if (name1 == null) name1 = first.stage.code;
                            } else {
                                name1 = first.stage.groupInfo.code;
                            }
                            String name2;
                            if (second.type != StageRowType.GROUP) {
                                name2 = second.stage.description;
                                if (name2 == null) name2 = second.stage.code;
                            } else {
                                name2 = second.stage.groupInfo.code;
                            }
                            // The comparison is case-sensitive; a name that stays null on either
                            // side throws NullPointerException.
                            result = name1.compareTo(name2);
                            break;
                        case 4:
                            // GROUP rows take the group's production order priority, the others
                            // their production order's.
                            Double p1 = first.type == StageRowType.GROUP ? first.stage.groupInfo.priority : first.stage.stageInfo.productionOrder.priority;
                            Double p2 = second.type == StageRowType.GROUP ? second.stage.groupInfo.priority : second.stage.stageInfo.productionOrder.priority;
                            
                            // Descending with nulls last, written with the null test first: two
                            // nulls give 0, and only p1 null gives 1.
                            if (p1 == null) {
                                result = (p2 == null) ? 0 : 1;
                            } else {
                                result = (p2 == null) ? -1 : p2.compareTo(p1);
                            }
                            break;
                        case 5:
                            // A null production order code counts as "", so it sorts before any
                            // non-empty code.
                            String t1 = first.stage.stageInfo.productionOrder.productionOrderCode;
                            if (t1 == null) t1 = "";
                            String t2 = second.stage.stageInfo.productionOrder.productionOrderCode;
                            if (t2 == null) t2 = "";
                            // Because null was replaced with "", compareTo cannot hit a null here;
                            // "" against "PO1" gives -3.
                            result = t1.compareTo(t2);
                            break;
                        case 6:
                            // A null article code also counts as "" and sorts first.
                            String d1 = first.stage.stageInfo.articleCode;
                            if (d1 == null) d1 = "";
                            String d2 = second.stage.stageInfo.articleCode;
                            if (d2 == null) d2 = "";
                            result = d1.compareTo(d2);
                            break;
                    }

                    // Se la chiave corrente produce un risultato diverso da 0, ritorna
                    if (result != 0) return result;
                }
                // When all seven fields tie, the loop ends here and compare returns 0.
                break;
            }
            default:
            {
                // Any mode other than 0 to 4 lands here and expects ProductionOrderRow rows with
                // ListSortKey keys.
                ProductionOrderRow first = (ProductionOrderRow) row1;
                ProductionOrderRow second = (ProductionOrderRow) row2;
                
                // Production order rows take code, priority and user priority from item, and kind
                // is their guard.
                for (ListSortKey key : (ListSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            if (first.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.item.productionOrderCode;
                            if (second.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.item.productionOrderCode);
                            break;
                        case 2:
                            if (first.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.item.priority;
                            if (second.kind == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.item.priority;

                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            // The user priority key reads item without the kind check that the
                            // code and priority keys make.
                            Double u1 = first.item.userPriority;
                            Double u2 = second.item.userPriority;

                            if (u1 != null) {
                                result = u2 != null ? u2.compareTo(u1) : -1;
                            } else {
                                result = u2 != null ? 1 : 0;
                            }
                            break;
                    }
                    
                    if (result != 0) return result;
                }
                break;
            }
        }
        // Also reached when sortKeys is empty, in which case every pair of rows compares equal.
        return 0;
    }// COMPARE
    
}
