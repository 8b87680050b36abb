/*
 * Orders several kinds of list entries, or the buttons of a toggle group, by a configurable list
 * of sort keys. A constructor fixes sortKind and fills sortKeys with an array of key constants
 * whose enum type matches that kind. compare casts both arguments to that kind's entry type and
 * walks the keys in array order, returning the first non-zero result, so earlier keys dominate and
 * later ones only break ties. Numeric keys put larger values first and nulls last, integer keys
 * subtract, and string keys compare lexicographically. Kind 6 keeps the toggle group in sortKeys
 * and orders buttons by two boolean states, then by child position.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import it.mimedex.iriday.ArticleStage;

import java.util.Comparator;

/**
 * Raw Comparator: the element type compare expects depends on sortKind, and any other argument
 * type fails with a ClassCastException at the first cast.
 */
public final class SortComparator implements Comparator {
    /**
     * Selects the branch of compare. 0 and 2 to 5 come from the three-argument constructor, 1 from
     * the StageSortMode one and 6 from the toggle-group one. compare treats every value outside 0
     * to 5 as kind 6.
     */
    public final int sortKind;

    /**
     * For kinds 0 to 5 this is an enum array read in order by compare, and its element type must
     * match the kind because compare casts to it. For kind 6 it is the MaterialButtonToggleGroup
     * whose child order breaks the final tie. It stays as it was when a setter gets an ordinal it
     * does not handle.
     */
    public Object sortKeys;

    /**
     * Picks the key setter from sortKind and the key list from the two flags. useUserPriorities
     * wins when both flags are true, and with neither flag the DEFAULT list is used.
     */
    public SortComparator(int sortKind, boolean useUserPriorities, boolean useProductionOrderPriorities) {
        this.sortKind = sortKind;
        // Kinds 2 to 5 each get their own key enum, while 0 and every other value fall to
        // setArticleSortKeys.
        switch (sortKind) {
            case 2:
                if (useUserPriorities) {
                    setItemSortKeys(ItemSortMode.USER_PRIORITIES);
                } else if (useProductionOrderPriorities) {
                    setItemSortKeys(ItemSortMode.PRODUCTION_ORDER_PRIORITIES);
                } else {
                    setItemSortKeys(ItemSortMode.DEFAULT);
                }
                break;
            case 3:
                if (useUserPriorities) {
                    setPartSortKeys(PartSortMode.USER_PRIORITIES);
                } else if (useProductionOrderPriorities) {
                    setPartSortKeys(PartSortMode.PRODUCTION_ORDER_PRIORITIES);
                } else {
                    setPartSortKeys(PartSortMode.DEFAULT);
                }
                break;
            case 4:
                if (useUserPriorities) {
                    setOrderSortKeys(OrderSortMode.USER_PRIORITIES);
                } else if (useProductionOrderPriorities) {
                    setOrderSortKeys(OrderSortMode.PRODUCTION_ORDER_PRIORITIES);
                } else {
                    setOrderSortKeys(OrderSortMode.DEFAULT);
                }
                break;
            case 5:
                if (useUserPriorities) {
                    setProductionSortKeys(ProductionSortMode.USER_PRIORITIES);
                } else if (useProductionOrderPriorities) {
                    setProductionSortKeys(ProductionSortMode.PRODUCTION_ORDER_PRIORITIES);
                } else {
                    setProductionSortKeys(ProductionSortMode.DEFAULT);
                }
                break;
            // Covers kind 0 and any value other than 2 to 5, always storing SortMode keys.
            default:
                if (useUserPriorities) {
                    setArticleSortKeys(PriorityMode.USER_PRIORITIES);
                } else if (useProductionOrderPriorities) {
                    setArticleSortKeys(PriorityMode.PRODUCTION_ORDER_PRIORITIES);
                } else {
                    setArticleSortKeys(PriorityMode.DEFAULT);
                }
                break;
        }
    }

    /**
     * Maps the mode's ordinal to a key list. Ordinal 0 gives ITEM_STATE_SORTING then ITEM_CODE, 1
     * gives USER_PRIORITY then ITEM_CODE, and 2 puts PRODUCTION_ORDER_PRIORITY ahead of ordinal
     * 0's two keys. Any other ordinal returns without touching sortKeys. ITEM_CODE closes each
     * list, so it only acts on ties left by the keys before it.
     */
    public void setArticleSortKeys(PriorityMode sortMode) {
        int ordinal = sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                this.sortKeys = new SortMode[]{SortMode.PRODUCTION_ORDER_PRIORITY, SortMode.ITEM_STATE_SORTING, SortMode.ITEM_CODE};
            } else {
                this.sortKeys = new SortMode[]{SortMode.USER_PRIORITY, SortMode.ITEM_CODE};
            }
        } else {
            this.sortKeys = new SortMode[]{SortMode.ITEM_STATE_SORTING, SortMode.ITEM_CODE};
        }
    }

    /**
     * Uses the same ordinal-to-list layout as setArticleSortKeys, built from ItemSortKey constants
     * that compare reads for kind 2.
     */
    public void setItemSortKeys(ItemSortMode sortMode) {
        int ordinal = sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                this.sortKeys = new ItemSortKey[]{ItemSortKey.PRODUCTION_ORDER_PRIORITY, ItemSortKey.ITEM_STATE_SORTING, ItemSortKey.ITEM_CODE};
            } else {
                this.sortKeys = new ItemSortKey[]{ItemSortKey.USER_PRIORITY, ItemSortKey.ITEM_CODE};
            }
        } else {
            this.sortKeys = new ItemSortKey[]{ItemSortKey.ITEM_STATE_SORTING, ItemSortKey.ITEM_CODE};
        }
    }

    /**
     * Uses the same ordinal-to-list layout as setArticleSortKeys, built from SortCriterion
     * constants that compare reads for kind 3.
     */
    public void setPartSortKeys(PartSortMode sortMode) {
        int ordinal = sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                this.sortKeys = new SortCriterion[]{SortCriterion.PRODUCTION_ORDER_PRIORITY, SortCriterion.ITEM_STATE_SORTING, SortCriterion.ITEM_CODE};
            } else {
                this.sortKeys = new SortCriterion[]{SortCriterion.USER_PRIORITY, SortCriterion.ITEM_CODE};
            }
        } else {
            this.sortKeys = new SortCriterion[]{SortCriterion.ITEM_STATE_SORTING, SortCriterion.ITEM_CODE};
        }
    }

    /**
     * Kind 6 sorts the MaterialButton children of this group. The group is kept in sortKeys so
     * compare can look up each button's child index.
     */
    public SortComparator(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this.sortKind = 6;
        this.sortKeys = materialButtonToggleGroup;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.sortKind) {
            case 0:
                // Kind 0 entries. The branches below dispatch on the SortMode ordinal, not on the
                // constant names.
                GroupSortItem groupSortItem = (GroupSortItem) first;
                GroupSortItem groupSortItem2 = (GroupSortItem) second;
                for (SortMode sortMode : (SortMode[]) this.sortKeys) {
                    int ordinal = sortMode.ordinal();
                    // Reset for each key, so an ordinal outside 0 to 3, or two null values, counts
                    // as a tie and the loop moves on.
                    int result = 0;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    // Ordinal 3 compares started values, larger first, with a null
                                    // ranked after any number.
                                    Double value = groupSortItem.stage.started.value;
                                    Double value2 = groupSortItem2.stage.started.value;
                                    if (value != null || value2 != null) {
                                        if (value == null) {
                                            result = 1;
                                        } else if (value2 == null) {
                                            result = -1;
                                        } else {
                                            // Arguments are swapped for descending order. For
                                            // example, first 2.0 and second 5.0 give
                                            // 5.0.compareTo(2.0) = 1, so the 5.0 entry sorts
                                            // first.
                                            result = value2.compareTo(value);
                                        }
                                    }
                                }
                            } else {
                                // Ordinal 2 needs both entries outside ARTICLE_STAGE_GROUP. If
                                // either is in that group, compare ends with a
                                // NullPointerException from throw null before stage is read.
                                GroupingMode groupingMode = groupSortItem.grouping;
                                GroupingMode groupingMode2 = GroupingMode.ARTICLE_STAGE_GROUP;
                                if (groupingMode == groupingMode2) {
                                    throw null;
                                }
                                Double duration = groupSortItem.stage.durationMinutes;
                                if (groupSortItem2.grouping == groupingMode2) {
                                    throw null;
                                }
                                Double duration2 = groupSortItem2.stage.durationMinutes;
                                // The key ties only when both durations are null. A single null
                                // ranks after the other entry, so missing durations collect at the
                                // end.
                                if (duration != null || duration2 != null) {
                                    if (duration == null) {
                                        result = 1;
                                    } else if (duration2 == null) {
                                        result = -1;
                                    } else {
                                        result = duration2.compareTo(duration);
                                    }
                                }
                            }
                        } else {
                            // Ordinal 1 has the same grouping precondition and compares stageType
                            // ascending.
                            GroupingMode groupingMode3 = groupSortItem.grouping;
                            GroupingMode groupingMode4 = GroupingMode.ARTICLE_STAGE_GROUP;
                            if (groupingMode3 == groupingMode4) {
                                throw null;
                            }
                            String stageType = groupSortItem.stage.stageType;
                            if (groupSortItem2.grouping == groupingMode4) {
                                throw null;
                            }
                            // Both stageType strings must be non-null, since String.compareTo is
                            // called with them.
                            result = stageType.compareTo(groupSortItem2.stage.stageType);
                        }
                    } else {
                        // Ordinal 0 sorts ascending by index. The subtraction gives the right sign
                        // while both indexes are non-negative ints.
                        result = groupSortItem.index - groupSortItem2.index;
                    }
                    // The first key that separates the two entries decides, and later keys are
                    // never read.
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            case 1:
                SessionItem sessionItem = (SessionItem) first;
                SessionItem sessionItem2 = (SessionItem) second;
                // Kind 1 keys come from the StageSortMode constructor and are dispatched by
                // ordinals 0 to 8.
                for (StageSortKey stageSortKey : (StageSortKey[]) this.sortKeys) {
                    // Each break below leaves only this switch, so a tie moves on to the next key,
                    // and an ordinal above 8 is skipped.
                    switch (stageSortKey.ordinal()) {
                        case 0:
                            // Ordinal 0 sorts ascending by the sort order of each entry's key.
                            int sortOrderDiff = sessionItem.key.getSortOrder() - sessionItem2.key.getSortOrder();
                            if (sortOrderDiff != 0) {
                                return sortOrderDiff;
                            }
                            break;
                        case 1:
                            // Ordinal 1 sorts ascending by the orderPriority of the ArticleStage.
                            int priorityDiff = sessionItem.entry.orderPriority - sessionItem2.entry.orderPriority;
                            if (priorityDiff != 0) {
                                return priorityDiff;
                            }
                            break;
                        case 2:
                            // Ordinal 2 sorts ascending by the position of the ArticleStage.
                            int positionDiff = sessionItem.entry.position - sessionItem2.entry.position;
                            if (positionDiff != 0) {
                                return positionDiff;
                            }
                            break;
                        case 3:
                            int keyOrdinal = sessionItem.key.ordinal();
                            ArticleStage articleStage = sessionItem.entry;
                            // Ordinal 3 compares display names. A key with ordinal 2 uses the
                            // group name, and any other key uses stageName, falling back to
                            // articleName when that is null. For example, a key with ordinal 0,
                            // stageName null and articleName Bolt compares as Bolt.
                            String name = keyOrdinal != 2 ? articleStage.stageName : (String) articleStage.groupInfo.groupName;
                            if (keyOrdinal != 2 && name == null) {
                                name = articleStage.articleName;
                            }
                            int keyOrdinal2 = sessionItem2.key.ordinal();
                            ArticleStage articleStage2 = sessionItem2.entry;
                            String name2 = keyOrdinal2 != 2 ? articleStage2.stageName : (String) articleStage2.groupInfo.groupName;
                            if (keyOrdinal2 != 2 && name2 == null) {
                                name2 = articleStage2.articleName;
                            }
                            // The first entry's name must end up non-null, because compareTo is
                            // called on it.
                            int nameResult = name.compareTo(name2);
                            if (nameResult != 0) {
                                return nameResult;
                            }
                            break;
                        case 4:
                            Double weight = sessionItem.entry.weight;
                            Double weight2 = sessionItem2.entry.weight;
                            // Ordinals 4, 5 and 8 share one rule: larger values first, a null
                            // after any number, and two nulls tie.
                            if (weight != null || weight2 != null) {
                                if (weight == null) {
                                    return 1;
                                }
                                if (weight2 == null) {
                                    return -1;
                                }
                                int weightResult = weight2.compareTo(weight);
                                if (weightResult != 0) {
                                    return weightResult;
                                }
                            }
                            break;
                        case 5:
                            // Ordinal 5 applies that descending, nulls-last rule to expectedHours.
                            Double hours = sessionItem.entry.expectedHours;
                            Double hours2 = sessionItem2.entry.expectedHours;
                            if (hours != null || hours2 != null) {
                                if (hours == null) {
                                    return 1;
                                }
                                if (hours2 == null) {
                                    return -1;
                                }
                                int hoursResult = hours2.compareTo(hours);
                                if (hoursResult != 0) {
                                    return hoursResult;
                                }
                            }
                            break;
                        case 6:
                            String label = sessionItem.entry.stageDetail.info.label;
                            String tag = StringUtils.TAG;
                            // Ordinal 6 treats a missing label as the empty string, which sorts
                            // before every non-empty label. The comparison is ascending and
                            // case-sensitive.
                            if (label == null) {
                                label = "";
                            }
                            String label2 = sessionItem2.entry.stageDetail.info.label;
                            if (label2 == null) {
                                label2 = "";
                            }
                            int labelResult = label.compareTo(label2);
                            if (labelResult != 0) {
                                return labelResult;
                            }
                            break;
                        case 7:
                            // Ordinal 7 applies the same empty-string substitution to the stage
                            // description.
                            String description = sessionItem.entry.stageDetail.description;
                            String tag2 = StringUtils.TAG;
                            if (description == null) {
                                description = "";
                            }
                            String description2 = sessionItem2.entry.stageDetail.description;
                            if (description2 == null) {
                                description2 = "";
                            }
                            int descriptionResult = description.compareTo(description2);
                            if (descriptionResult != 0) {
                                return descriptionResult;
                            }
                            break;
                        case 8:
                            // Ordinal 8 reads the group value for entries keyed GroupKind.GROUP
                            // and the stage detail value otherwise, so a group row and a stage row
                            // can be ranked against each other.
                            Double value = sessionItem.key == GroupKind.GROUP ? (Double) sessionItem.entry.groupInfo.groupValue : sessionItem.entry.stageDetail.info.value;
                            Double value2 = sessionItem2.key == GroupKind.GROUP ? (Double) sessionItem2.entry.groupInfo.groupValue : sessionItem2.entry.stageDetail.info.value;
                            if (value != null || value2 != null) {
                                if (value == null) {
                                    return 1;
                                }
                                if (value2 == null) {
                                    return -1;
                                }
                                int valueResult = value2.compareTo(value);
                                if (valueResult != 0) {
                                    return valueResult;
                                }
                            }
                            break;
                    }
                }
                // A full tie across every key falls through to the final return 0.
                break;
            case 2:
                // Kind 2 mirrors kind 0 on ItemSortEntry, except that each key returns as soon as
                // its result is non-zero.
                ItemSortEntry itemSortEntry = (ItemSortEntry) first;
                ItemSortEntry itemSortEntry2 = (ItemSortEntry) second;
                for (ItemSortKey itemSortKey : (ItemSortKey[]) this.sortKeys) {
                    int ordinal = itemSortKey.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    // Ordinal 3 compares the Double held in stageName, larger
                                    // first and null last.
                                    Double stageName = itemSortEntry.item.stageName;
                                    Double stageName2 = itemSortEntry2.item.stageName;
                                    if (stageName != null || stageName2 != null) {
                                        if (stageName == null) {
                                            return 1;
                                        }
                                        if (stageName2 == null) {
                                            return -1;
                                        }
                                        int result = stageName2.compareTo(stageName);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }
                                }
                            } else {
                                // Ordinal 2 requires both entries' stage to differ from
                                // ItemGroupingMode.ARTICLE_STAGE_GROUP. Otherwise throw null
                                // raises a NullPointerException.
                                ItemGroupingMode groupingMode = itemSortEntry.stage;
                                ItemGroupingMode groupingMode2 = ItemGroupingMode.ARTICLE_STAGE_GROUP;
                                if (groupingMode == groupingMode2) {
                                    throw null;
                                }
                                Double articleName = itemSortEntry.item.articleName;
                                if (itemSortEntry2.stage == groupingMode2) {
                                    throw null;
                                }
                                Double articleName2 = itemSortEntry2.item.articleName;
                                // Descending with nulls last: first null and second 1.0 returns 1,
                                // which puts the null entry after the other.
                                if (articleName != null || articleName2 != null) {
                                    if (articleName == null) {
                                        return 1;
                                    }
                                    if (articleName2 == null) {
                                        return -1;
                                    }
                                    int result = articleName2.compareTo(articleName);
                                    if (result != 0) {
                                        return result;
                                    }
                                }
                            }
                        } else {
                            ItemGroupingMode groupingMode3 = itemSortEntry.stage;
                            ItemGroupingMode groupingMode4 = ItemGroupingMode.ARTICLE_STAGE_GROUP;
                            if (groupingMode3 == groupingMode4) {
                                throw null;
                            }
                            // Ordinal 1 compares stageType strings ascending, under the same
                            // grouping precondition.
                            String stageType = itemSortEntry.item.stageType;
                            if (itemSortEntry2.stage == groupingMode4) {
                                throw null;
                            }
                            int result = stageType.compareTo(itemSortEntry2.item.stageType);
                            if (result != 0) {
                                return result;
                            }
                        }
                    } else {
                        // Ordinal 0 sorts by ascending index difference.
                        int result = itemSortEntry.index - itemSortEntry2.index;
                        if (result != 0) {
                            return result;
                        }
                    }
                }
                break;
            case 3:
                // Kind 3 has the same key layout over StageKey, read through the SortCriterion
                // ordinal.
                StageKey stageKey = (StageKey) first;
                StageKey stageKey2 = (StageKey) second;
                for (SortCriterion sortCriterion : (SortCriterion[]) this.sortKeys) {
                    int ordinal = sortCriterion.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    // Ordinal 3 compares joinable, descending with nulls last.
                                    Double joinable = stageKey.position.joinable;
                                    Double joinable2 = stageKey2.position.joinable;
                                    if (joinable != null || joinable2 != null) {
                                        if (joinable == null) {
                                            return 1;
                                        }
                                        if (joinable2 == null) {
                                            return -1;
                                        }
                                        int result = joinable2.compareTo(joinable);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }
                                }
                            } else {
                                // Ordinal 2 needs both stages outside
                                // PartArticleStage.ARTICLE_STAGE_GROUP, then orders machineId
                                // descending with nulls last.
                                PartArticleStage partArticleStage = stageKey.stage;
                                PartArticleStage partArticleStage2 = PartArticleStage.ARTICLE_STAGE_GROUP;
                                if (partArticleStage == partArticleStage2) {
                                    throw null;
                                }
                                Double machineId = stageKey.position.machineId;
                                if (stageKey2.stage == partArticleStage2) {
                                    throw null;
                                }
                                Double machineId2 = stageKey2.position.machineId;
                                if (machineId != null || machineId2 != null) {
                                    if (machineId == null) {
                                        return 1;
                                    }
                                    if (machineId2 == null) {
                                        return -1;
                                    }
                                    int result = machineId2.compareTo(machineId);
                                    if (result != 0) {
                                        return result;
                                    }
                                }
                            }
                        } else {
                            PartArticleStage partArticleStage3 = stageKey.stage;
                            PartArticleStage partArticleStage4 = PartArticleStage.ARTICLE_STAGE_GROUP;
                            if (partArticleStage3 == partArticleStage4) {
                                throw null;
                            }
                            // Ordinal 1 compares article strings ascending, and both must be
                            // non-null.
                            String article = stageKey.position.article;
                            if (stageKey2.stage == partArticleStage4) {
                                throw null;
                            }
                            int result = article.compareTo(stageKey2.position.article);
                            if (result != 0) {
                                return result;
                            }
                        }
                    } else {
                        // Ordinal 0 sorts ascending by flags. As with the index keys, the
                        // difference keeps its sign only while it fits in an int.
                        int result = stageKey.flags - stageKey2.flags;
                        if (result != 0) {
                            return result;
                        }
                    }
                }
                break;
            case 4:
                // Kind 4 repeats kind 2's key handling on OrderSortEntry, with OrderSortKey and
                // OrderGroupingMode.
                OrderSortEntry orderSortEntry = (OrderSortEntry) first;
                OrderSortEntry orderSortEntry2 = (OrderSortEntry) second;
                for (OrderSortKey orderSortKey : (OrderSortKey[]) this.sortKeys) {
                    int ordinal = orderSortKey.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    Double stageName = orderSortEntry.item.stageName;
                                    Double stageName2 = orderSortEntry2.item.stageName;
                                    if (stageName != null || stageName2 != null) {
                                        if (stageName == null) {
                                            return 1;
                                        }
                                        if (stageName2 == null) {
                                            return -1;
                                        }
                                        int result = stageName2.compareTo(stageName);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }
                                }
                            } else {
                                // This has the same ARTICLE_STAGE_GROUP precondition as the other
                                // ordinal 2 branches.
                                OrderGroupingMode groupingMode = orderSortEntry.stage;
                                OrderGroupingMode groupingMode2 = OrderGroupingMode.ARTICLE_STAGE_GROUP;
                                if (groupingMode == groupingMode2) {
                                    throw null;
                                }
                                Double articleName = orderSortEntry.item.articleName;
                                if (orderSortEntry2.stage == groupingMode2) {
                                    throw null;
                                }
                                Double articleName2 = orderSortEntry2.item.articleName;
                                if (articleName != null || articleName2 != null) {
                                    if (articleName == null) {
                                        return 1;
                                    }
                                    if (articleName2 == null) {
                                        return -1;
                                    }
                                    int result = articleName2.compareTo(articleName);
                                    if (result != 0) {
                                        return result;
                                    }
                                }
                            }
                        } else {
                            OrderGroupingMode groupingMode3 = orderSortEntry.stage;
                            OrderGroupingMode groupingMode4 = OrderGroupingMode.ARTICLE_STAGE_GROUP;
                            if (groupingMode3 == groupingMode4) {
                                throw null;
                            }
                            // stageType must be non-null on both entries for this ascending
                            // comparison.
                            String stageType = orderSortEntry.item.stageType;
                            if (orderSortEntry2.stage == groupingMode4) {
                                throw null;
                            }
                            int result = stageType.compareTo(orderSortEntry2.item.stageType);
                            if (result != 0) {
                                return result;
                            }
                        }
                    } else {
                        // Ordinal 0 sorts by ascending index difference, as in kind 2.
                        int result = orderSortEntry.index - orderSortEntry2.index;
                        if (result != 0) {
                            return result;
                        }
                    }
                }
                break;
            case 5:
                // Kind 5 applies the same layout to StagePair. Ordinal 0 uses the cached hash, 1
                // the item stageType, 2 hidden and 3 selected, with the last two descending and
                // nulls last.
                StagePair stagePair = (StagePair) first;
                StagePair stagePair2 = (StagePair) second;
                for (ProductionSortKey productionSortKey : (ProductionSortKey[]) this.sortKeys) {
                    int ordinal = productionSortKey.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    Double selected = stagePair.item.selected;
                                    Double selected2 = stagePair2.item.selected;
                                    if (selected != null || selected2 != null) {
                                        if (selected == null) {
                                            return 1;
                                        }
                                        if (selected2 == null) {
                                            return -1;
                                        }
                                        int result = selected2.compareTo(selected);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }
                                }
                            } else {
                                // A StagePair in ARTICLE_STAGE_GROUP on either side makes ordinal
                                // 2 throw a NullPointerException.
                                StageType stageType = stagePair.stage;
                                StageType stageType2 = StageType.ARTICLE_STAGE_GROUP;
                                if (stageType == stageType2) {
                                    throw null;
                                }
                                Double hidden = stagePair.item.hidden;
                                if (stagePair2.stage == stageType2) {
                                    throw null;
                                }
                                Double hidden2 = stagePair2.item.hidden;
                                if (hidden != null || hidden2 != null) {
                                    if (hidden == null) {
                                        return 1;
                                    }
                                    if (hidden2 == null) {
                                        return -1;
                                    }
                                    int result = hidden2.compareTo(hidden);
                                    if (result != 0) {
                                        return result;
                                    }
                                }
                            }
                        } else {
                            StageType stageType3 = stagePair.stage;
                            StageType stageType4 = StageType.ARTICLE_STAGE_GROUP;
                            if (stageType3 == stageType4) {
                                throw null;
                            }
                            String itemStageType = stagePair.item.stageType;
                            if (stagePair2.stage == stageType4) {
                                throw null;
                            }
                            int result = itemStageType.compareTo(stagePair2.item.stageType);
                            if (result != 0) {
                                return result;
                            }
                        }
                    } else {
                        // cachedHash only gives a stable, arbitrary order.
                        int result = Integer.compare(stagePair.cachedHash, stagePair2.cachedHash);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
                break;
            default:
                // Every kind other than 0 to 5 orders MaterialButtons of the stored group.
                MaterialButton materialButton = (MaterialButton) first;
                MaterialButton materialButton2 = (MaterialButton) second;
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.sortKeys;
                // Boolean.compareTo ranks false before true, so buttons whose p flag is false come
                // first.
                int buttonOrder = Boolean.valueOf(materialButton.p).compareTo(Boolean.valueOf(materialButton2.p));
                // The pressed state decides only when p ties, with unpressed before pressed. For
                // example, equal p with first pressed and second not gives true.compareTo(false) =
                // 1, which places first after second.
                if (buttonOrder == 0 && (buttonOrder = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()))) == 0) {
                    // With both flags equal, each button's position among the group's children
                    // decides, so layout order is kept.
                    return Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton)).compareTo(Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton2)));
                }
                return buttonOrder;
        }
        // Reached when kinds 1 to 5 tie on every key. A stable sort such as List.sort then keeps
        // the input order of the equal entries.
        return 0;
    }

    /**
     * Uses the same ordinal-to-list layout as setArticleSortKeys, built from OrderSortKey
     * constants that compare reads for kind 4.
     */
    public void setOrderSortKeys(OrderSortMode sortMode) {
        int ordinal = sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                this.sortKeys = new OrderSortKey[]{OrderSortKey.PRODUCTION_ORDER_PRIORITY, OrderSortKey.ITEM_STATE_SORTING, OrderSortKey.ITEM_CODE};
            } else {
                this.sortKeys = new OrderSortKey[]{OrderSortKey.USER_PRIORITY, OrderSortKey.ITEM_CODE};
            }
        } else {
            this.sortKeys = new OrderSortKey[]{OrderSortKey.ITEM_STATE_SORTING, OrderSortKey.ITEM_CODE};
        }
    }

    /**
     * Uses the same ordinal-to-list layout as setArticleSortKeys, built from ProductionSortKey
     * constants that compare reads for kind 5.
     */
    public void setProductionSortKeys(ProductionSortMode sortMode) {
        int ordinal = sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                this.sortKeys = new ProductionSortKey[]{ProductionSortKey.PRODUCTION_ORDER_PRIORITY, ProductionSortKey.ITEM_STATE_SORTING, ProductionSortKey.ITEM_CODE};
            } else {
                this.sortKeys = new ProductionSortKey[]{ProductionSortKey.USER_PRIORITY, ProductionSortKey.ITEM_CODE};
            }
        } else {
            this.sortKeys = new ProductionSortKey[]{ProductionSortKey.ITEM_STATE_SORTING, ProductionSortKey.ITEM_CODE};
        }
    }

    /**
     * Builds a kind 1 comparator whose keys come from the mode's ordinal. Ordinal 0 gives four
     * keys with ARTICLE_STAGE_VISUAL_ORDER before ITEM_CODE, and 1 drops
     * ARTICLE_STAGE_VISUAL_ORDER. Ordinal 2 orders by PRODUTION_ORDER_CODE, ARTICLE_CODE and
     * ITEM_CODE, and 3 puts PRODUCTION_ORDER_PRIORITY in front of ordinal 0's list.
     */
    public SortComparator(StageSortMode sortMode) {
        this.sortKind = 1;
        int ordinal = sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        // Any other ordinal leaves sortKeys null.
                        return;
                    }
                    this.sortKeys = new StageSortKey[]{StageSortKey.PRODUCTION_ORDER_PRIORITY, StageSortKey.ARTICLE_STAGE_ORDINAMENTO, StageSortKey.ARTICLE_STAGE_ITEM_TYPE, StageSortKey.ARTICLE_STAGE_VISUAL_ORDER, StageSortKey.ITEM_CODE};
                } else {
                    this.sortKeys = new StageSortKey[]{StageSortKey.PRODUTION_ORDER_CODE, StageSortKey.ARTICLE_CODE, StageSortKey.ITEM_CODE};
                }
            } else {
                this.sortKeys = new StageSortKey[]{StageSortKey.ARTICLE_STAGE_ORDINAMENTO, StageSortKey.ARTICLE_STAGE_ITEM_TYPE, StageSortKey.ITEM_CODE};
            }
        } else {
            this.sortKeys = new StageSortKey[]{StageSortKey.ARTICLE_STAGE_ORDINAMENTO, StageSortKey.ARTICLE_STAGE_ITEM_TYPE, StageSortKey.ARTICLE_STAGE_VISUAL_ORDER, StageSortKey.ITEM_CODE};
        }
    }
}
