package unnamed;

import java.time.Instant;
import java.time.ZoneId;

public abstract class NodeUtils {
    /**
     * Start of the current local day, by the server-synchronized clock. Maintenance sessions
     * older than this are no longer shown, and the provider purges them.
     */
    public static long sessionExpiryTimestamp() {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(TimeSync.getTime()).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
