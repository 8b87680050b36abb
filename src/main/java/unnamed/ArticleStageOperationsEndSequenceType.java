/*
 * Turns an activity result Intent into a typed value, with the parsing chosen by the kind fixed at
 * construction. Kind 0 reads the multiple-permission request extras and builds a map from each
 * permission name to a granted flag. Any other kind wraps the intent and result code in a
 * StageOperations.
 */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

public final class ArticleStageOperationsEndSequenceType extends ColorResolver {
    public final int kind;

    public ArticleStageOperationsEndSequenceType(int i) {
        this.kind = i;
    }

    @Override // unnamed.ColorResolver
    public final Object parseResult(Intent intent, int i) {
        switch (this.kind) {
            // Only a RESULT_OK (-1) code keeps the intent. Any other code drops it, which leads to
            // the empty map below.
            case 0:
                if (i != -1) {
                    intent = null;
                }
                String[] stringArrayExtra = intent != null ? intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS") : null;
                int[] intArrayExtra = intent != null ? intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS") : null;
                if (intArrayExtra != null && stringArrayExtra != null) {
                    ArrayList grantResults = new ArrayList(intArrayExtra.length);
                    for (int result : intArrayExtra) {
                        // A grant result of 0 (PackageManager.PERMISSION_GRANTED) becomes true,
                        // and any other value becomes false.
                        grantResults.add(Boolean.valueOf(result == 0));
                    }
                    ArrayList permissions = new ArrayList();
                    for (String str : stringArrayExtra) {
                        // Null permission names are left out before the names are paired with
                        // grant results.
                        if (str != null) {
                            permissions.add(str);
                        }
                    }
                    Iterator permissionIterator = permissions.iterator();
                    Iterator grantIterator = grantResults.iterator();
                    ArrayList pairs = new ArrayList(Math.min(CollectionUtils.sizeOrDefault(permissions), CollectionUtils.sizeOrDefault(grantResults)));
                    // Pairs names and results by position and stops at the shorter list; for
                    // example, 3 names and 2 results give a 2-entry map.
                    while (permissionIterator.hasNext() && grantIterator.hasNext()) {
                        pairs.add(new Pair2(permissionIterator.next(), grantIterator.next()));
                    }
                    return MapUtils.toMap(pairs);
                }
                return EmptyMap.INSTANCE;
            case 1:
                return new StageOperations(intent, i);
            default:
                return new StageOperations(intent, i);
        }
    }
}
