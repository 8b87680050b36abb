/*
 * Immutable value holder for one batch of log events, together with its timing, client
 * information, log source and QoS tier. equals and hashCode cover all seven fields and treat
 * logSource, logSourceName and qosTier as nullable. They dereference clientInfo and logEvents
 * directly, and toString lists every field.
 */
package unnamed;

import java.util.ArrayList;

public final class LogRequest extends AbstractLogRequest {

    public final long requestTimeMs;
    public final long requestUptimeMs;
    public final ClientInfo clientInfo;
    public final Integer logSource;
    public final String logSourceName;
    public final ArrayList logEvents;
    public final QosTier qosTier;

    public LogRequest(long requestTimeMs, long requestUptimeMs, ClientInfo clientInfo, Integer logSource, String logSourceName, ArrayList logEvents, QosTier qosTier) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
        this.qosTier = qosTier;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AbstractLogRequest)) {
            return false;
        }
        LogRequest logRequest = (LogRequest) (AbstractLogRequest) obj;
        Integer num = this.logSource;
        String str = this.logSourceName;
        QosTier qosTier = this.qosTier;
        // clientInfo and logEvents are compared without null checks, so both must be non-null on
        // this instance.
        return this.requestTimeMs == logRequest.requestTimeMs && this.requestUptimeMs == logRequest.requestUptimeMs && this.clientInfo.equals(logRequest.clientInfo) && (num == null ? logRequest.logSource == null : num.equals(logRequest.logSource)) && (str == null ? logRequest.logSourceName == null : str.equals(logRequest.logSourceName)) && this.logEvents.equals(logRequest.logEvents) && (qosTier == null ? logRequest.qosTier == null : qosTier.equals(logRequest.qosTier));
    }

    @Override
    public final int hashCode() {
        long timeMs = this.requestTimeMs;
        long uptimeMs = this.requestUptimeMs;
        // Hashing starts at 1000003, then each field's hash is xored in and the running value is
        // multiplied by 1000003, with int overflow wrapping silently. Each long is folded to an
        // int by xoring its high and low halves; for example, 0x100000002L gives 1 ^ 2 = 3.
        int hashCode = (((((int) (timeMs ^ (timeMs >>> 32))) ^ 1000003) * 1000003 ^ ((int) (uptimeMs ^ (uptimeMs >>> 32)))) * 1000003 ^ this.clientInfo.hashCode()) * 1000003;
        Integer num = this.logSource;
        // A null optional field contributes 0, which keeps the hash in line with the null-aware
        // comparisons in equals.
        hashCode = (hashCode ^ (num == null ? 0 : num.hashCode())) * 1000003;
        String str = this.logSourceName;
        hashCode = ((hashCode ^ (str == null ? 0 : str.hashCode())) * 1000003 ^ this.logEvents.hashCode()) * 1000003;
        QosTier qosTier = this.qosTier;
        return hashCode ^ (qosTier != null ? qosTier.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "LogRequest{requestTimeMs=" + this.requestTimeMs + ", requestUptimeMs=" + this.requestUptimeMs + ", clientInfo=" + this.clientInfo + ", logSource=" + this.logSource + ", logSourceName=" + this.logSourceName + ", logEvents=" + this.logEvents + ", qosTier=" + this.qosTier + "}";
    }
}
