package it.mimedex.iriday;

import android.database.Cursor;

import java.math.BigDecimal;

/** Target quantity of a stage group: its full or its minimum coverage quantity, as the setting asks. */
public final class StageGroupUtils {
    public static BigDecimal readTargetQuantity(Cursor cursor, Settings.DetailLevel coverage) {
        String column = coverage == Settings.DetailLevel.FULL ? "_articleStageGroupFullCoverageQuantity" : "_articleStageGroupMinimumCoverageQuantity";
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? BigDecimal.ZERO : DbUtils.toDecimal(cursor.getLong(index));
    }
}
