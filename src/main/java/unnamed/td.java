/*
 * Holds one log tag, made from a short name by WorkManager's Logger.
 */
package unnamed;

public abstract class td {
    public static final String a = androidx.work.Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
}
