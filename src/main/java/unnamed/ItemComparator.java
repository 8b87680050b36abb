package unnamed;

import java.util.Comparator;

/**
 * Sorts rows of several kinds. mode picks the row class, and sortKeys must hold the matching key
 * array type, or the casts in compare throw ClassCastException. Keys apply in array order and the
 * first non-zero result decides.
 */
public final class ItemComparator implements Comparator {
    
    /**
     * mode is fixed at construction. sortKeys is replaced wholesale by each setter and must be set
     * before the first compare; a null array throws NullPointerException in the loop.
     */
    public final byte mode;public Enum[] sortKeys;

    
    public ItemComparator(byte mode_)
    {
        mode = mode_;
    }// ITEM COMPARATOR COSTRUTTORE
    
    /**
     * Dispatches on ordinal, so an ordinal above 2 leaves sortKeys unchanged. Every list ends with
     * ITEM_CODE, so rows that tie on the earlier keys still get a definite order.
     */
    public final void setPhaseSortKeys(SortPhase phase)
    {
        switch(phase.ordinal())
        {
            case 0:
                sortKeys = new PhaseSortKey[]{
                    PhaseSortKey.ITEM_STATE_SORTING,
                    PhaseSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new PhaseSortKey[]{
                    PhaseSortKey.USER_PRIORITY,
                    PhaseSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new PhaseSortKey[]{
                    PhaseSortKey.PRODUCTION_ORDER_PRIORITY,
                    PhaseSortKey.ITEM_STATE_SORTING,
                    PhaseSortKey.ITEM_CODE
                };
                break;
        }
    }// SET PHASE SORT KEYS
    
    /**
     * Same three layouts as setPhaseSortKeys, with OrderSortKey constants for mode 4 rows.
     */
    public final void setOrderSortKeys(OrderSortMode mode)
    {
        switch(mode.ordinal())
        {
            case 0:
                sortKeys = new OrderSortKey[]{
                    OrderSortKey.ITEM_STATE_SORTING,
                    OrderSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new OrderSortKey[]{
                    OrderSortKey.USER_PRIORITY,
                    OrderSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new OrderSortKey[]{
                    OrderSortKey.PRODUCTION_ORDER_PRIORITY,
                    OrderSortKey.ITEM_STATE_SORTING,
                    OrderSortKey.ITEM_CODE
                };
                break;
        }
    }// SET ORDER SORT KEYS
    
    /**
     * Same three layouts, with GroupSortKey constants for the default branch of compare.
     */
    public final void setGroupSortKeys(GroupSortMode mode)
    {
        switch(mode.ordinal())
        {
            case 0:
                sortKeys = new GroupSortKey[]{
                    GroupSortKey.ITEM_STATE_SORTING,
                    GroupSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new GroupSortKey[]{
                    GroupSortKey.USER_PRIORITY,
                    GroupSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new GroupSortKey[]{
                    GroupSortKey.PRODUCTION_ORDER_PRIORITY,
                    GroupSortKey.ITEM_STATE_SORTING,
                    GroupSortKey.ITEM_CODE
                };
                break;
        }
    }// SET GROUP SORT KEYS
    
     /**
      * Same three layouts, with StageSortKey constants for mode 2 rows.
      */
     public final void setStageSortKeys(StageSortMode phase) {
        switch (phase.ordinal()) {
            case 0:
                sortKeys = new StageSortKey[]{
                    StageSortKey.ITEM_STATE_SORTING,
                    StageSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new StageSortKey[]{
                    StageSortKey.USER_PRIORITY,
                    StageSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new StageSortKey[]{
                    StageSortKey.PRODUCTION_ORDER_PRIORITY,
                    StageSortKey.ITEM_STATE_SORTING,
                    StageSortKey.ITEM_CODE
                };
                break;
        }
    }// SET STAGE SORT KEYS
    
    /**
     * Same three layouts, with StateSortKey constants for mode 3 rows (GroupKey2).
     */
    public final void setStateSortKeys(StateSortMode mode) {
        switch (mode.ordinal()) {
            case 0:
                sortKeys = new StateSortKey[]{
                    StateSortKey.ITEM_STATE_SORTING,
                    StateSortKey.ITEM_CODE
                };
                break;
            case 1:
                sortKeys = new StateSortKey[]{
                    StateSortKey.USER_PRIORITY,
                    StateSortKey.ITEM_CODE
                };
                break;
            case 2:
                sortKeys = new StateSortKey[]{
                    StateSortKey.PRODUCTION_ORDER_PRIORITY,
                    StateSortKey.ITEM_STATE_SORTING,
                    StateSortKey.ITEM_CODE
                };
                break;
        }
    }// SET STATE SORT KEYS
    
    /**
     * Only mode values 0 to 4 have their own branch. Any other value falls to the GroupItem
     * branch.
     */
    @Override
    public final int compare(Object row1, Object row2) {
     switch(mode)
        {
            case 0:
            {
                PhaseItem first = (PhaseItem) row1;
                PhaseItem second = (PhaseItem) row2;
                
                // Keys are matched by ordinal, not by name, so the declaration order of
                // PhaseSortKey decides which comparison each key runs. Reordering the enum changes
                // the sort.
                for (PhaseSortKey key : (PhaseSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            // Ascending by sortIndex.
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            // ARTICLE_STAGE_GROUP rows are rejected before item is read. Rows of
                            // that type must never be compared by the code or order priority keys.
                            if (first.group == PhaseItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.item.code;
                            if (second.group == PhaseItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.item.code);
                            break;
                        case 2:
                            if (first.group == PhaseItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.item.orderPriority;
                            if (second.group == PhaseItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.item.orderPriority;

                            // Descending priority with nulls last: 5.0 sorts before 2.0, any value
                            // sorts before null, and two nulls tie.
                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            // No row type check here; item.article is read for every row,
                            // ARTICLE_STAGE_GROUP included.
                            Double u1 = first.item.article.userPriority;
                            Double u2 = second.item.article.userPriority;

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
            case 4:
            {
                OrderItem first = (OrderItem) row1;
                OrderItem second = (OrderItem) row2;

                // Same key rules as mode 0, applied to OrderItem rows.
                for (OrderSortKey key : (OrderSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            if (first.group == OrderItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = (String) first.item.code;
                            if (second.group == OrderItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo((String) second.item.code);
                            break;
                        case 2:
                            if (first.group == OrderItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = (Double) first.item.orderPriority;
                            if (second.group == OrderItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = (Double) second.item.orderPriority;

                            if (p1 != null) {
                                result = p2 != null ? p2.compareTo(p1) : -1;
                            } else {
                                result = p2 != null ? 1 : 0;
                            }
                            break;
                        case 3:
                            Double u1 = (Double) first.item.userPriority;
                            Double u2 = (Double) second.item.userPriority;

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
                GroupKey2 first = (GroupKey2) row1;
                GroupKey2 second = (GroupKey2) row2;
                
                // GroupKey2 holds its row type in stage rather than group, so the checks below
                // test stage.
                for (StateSortKey key : (StateSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            if (first.stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.item.code;
                            if (second.stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.item.code);
                            break;
                        case 2:
                            if (first.stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.item.orderPriority;
                            if (second.stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.item.orderPriority;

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
                StageItem first = (StageItem) row1;
                StageItem second = (StageItem) row2;
                
                // Same key rules as mode 0, applied to StageItem rows.
                for (StageSortKey key : (StageSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            if (first.group == StageItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.item.code;
                            if (second.group == StageItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.item.code);
                            break;
                        case 2:
                            if (first.group == StageItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.item.orderPriority;
                            if (second.group == StageItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.item.orderPriority;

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
            case 1:
            {

                StageListItem first = (StageListItem) row1;
                StageListItem second = (StageListItem) row2;
                
                // Mode 1 reads sortKeys as GroupSortField[], a separate key set with nine
                // comparisons.
                for (GroupSortField key : (GroupSortField[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            // Row types are ordered by ascending getSortOrder value.
                            result = first.groupType.getSortOrder() - second.groupType.getSortOrder();
                            break;
                        case 1:
                            result = first.item.stateSortIndex - second.item.stateSortIndex;
                            break;
                        case 2:
                            result = first.item.orderIndex - second.item.orderIndex;
                            break;
                        case 3:
                            // I gruppi usano il nome del gruppo, le altre righe la descrizione o il codice
                            String name1;
                            // The choice depends on the row type's ordinal, so reordering that
                            // enum changes which rows use the group name.
                            if (first.groupType.ordinal() != 2) {
                                name1 = first.item.description;
                                if (name1 == null) name1 = first.item.code;
                            } else {
                                name1 = (String) first.item.group.name;
                            }
                            String name2;
                            if (second.groupType.ordinal() != 2) {
                                name2 = second.item.description;
                                if (name2 == null) name2 = second.item.code;
                            } else {
                                name2 = (String) second.item.group.name;
                            }
                            result = name1.compareTo(name2);
                            break;
                        case 4:
                            Double p1 = first.item.priority;
                            Double p2 = second.item.priority;
                            
                            // Same descending, nulls-last rule as the priority keys above: a null
                            // priority sorts after any value.
                            if (p1 == null) {
                                result = (p2 == null) ? 0 : 1;
                            } else {
                                result = (p2 == null) ? -1 : p2.compareTo(p1);
                            }
                            break;
                        case 5:
                            Double q1 = first.item.progress;
                            Double q2 = second.item.progress;
                            
                            // Higher progress comes first. For example, 0.8 sorts before 0.3, and
                            // null sorts after both.
                            if (q1 == null) {
                                result = (q2 == null) ? 0 : 1;
                            } else {
                                result = (q2 == null) ? -1 : q2.compareTo(q1);
                            }
                            break;
                        case 6:
                            // A null article code counts as "", so it sorts before any non-empty
                            // code.
                            String t1 = first.item.articleStage.article.code;
                            if (t1 == null) t1 = "";
                            String t2 = second.item.articleStage.article.code;
                            if (t2 == null) t2 = "";
                            result = t1.compareTo(t2);
                            break;
                        case 7:
                            // A null stage code also counts as "" and sorts first.
                            String d1 = first.item.articleStage.code;
                            if (d1 == null) d1 = "";
                            String d2 = second.item.articleStage.code;
                            if (d2 == null) d2 = "";
                            result = d1.compareTo(d2);
                            break;
                        case 8:
                            // GROUP rows take the group's user priority and other rows the
                            // article's, then sort descending with nulls last.
                            Double rml1 = first.groupType == StageRowType.GROUP? (Double) first.item.group.userPriority : first.item.articleStage.article.userPriority;
                            Double rml2 = second.groupType == StageRowType.GROUP? (Double) second.item.group.userPriority : second.item.articleStage.article.userPriority;

                            if (rml1 == null) result = rml2 == null ? 0 : 1;
                            else result =rml2 != null ? rml2.compareTo(rml1):-1;
                            break;
                    }

                    // Se la chiave corrente produce un risultato diverso da 0, ritorna
                    if (result != 0) return result;
                }
                break;
            }
            default:
            {
                // Any mode other than 0 to 4 lands here and expects GroupItem rows with
                // GroupSortKey keys.
                GroupItem first = (GroupItem) row1;
                GroupItem second = (GroupItem) row2;
                
                for (GroupSortKey key : (GroupSortKey[]) sortKeys) {
                    int result = 0;
                    switch (key.ordinal()) {
                        case 0:
                            result = first.sortIndex - second.sortIndex;
                            break;
                        case 1:
                            if (first.group == GroupItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            String c1 = first.item.code;
                            if (second.group == GroupItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            result = c1.compareTo(second.item.code);
                            break;
                        case 2:
                            if (first.group == GroupItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p1 = first.item.orderPriority;
                            if (second.group == GroupItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
                            Double p2 = second.item.orderPriority;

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
        }
        // Reached only when every key ties, so the rows count as equal.
        return 0;
    }// COMPARE
    
}
