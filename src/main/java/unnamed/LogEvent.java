/*
 * Immutable value holding one log event's times, code, source extension in byte and JSON form,
 * timezone offset and network info. equals, hashCode and toString all cover the same seven fields,
 * in the same order.
 */
package unnamed;

import java.util.Arrays;

public final class LogEvent extends LogEventBase {
	public final long eventTimeMs;
	public final Integer eventCode;
	public final long eventUptimeMs;
	public final byte[] sourceExtension;
	public final String sourceExtensionJsonProto3;
	public final long timezoneOffsetSeconds;
	public final NetworkConnectionInfo networkConnectionInfo;
	
	public LogEvent(long eventTimeMs, Integer eventCode, long eventUptimeMs, byte[] sourceExtension,
			String sourceExtensionJsonProto3, long timezoneOffsetSeconds, NetworkConnectionInfo networkConnectionInfo) {
		this.eventTimeMs = eventTimeMs;
		this.eventCode = eventCode;
		this.eventUptimeMs = eventUptimeMs;
		this.sourceExtension = sourceExtension;
		this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
		this.timezoneOffsetSeconds = timezoneOffsetSeconds;
		this.networkConnectionInfo = networkConnectionInfo;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof LogEventBase) {
			LogEvent that = (LogEvent) o;
			return this.eventTimeMs == that.eventTimeMs
					&& (this.eventCode == null ? that.eventCode == null : this.eventCode.equals(that.eventCode))
					&& this.eventUptimeMs == that.eventUptimeMs
					&& Arrays.equals(this.sourceExtension, that.sourceExtension)
					&& (this.sourceExtensionJsonProto3 == null ? that.sourceExtensionJsonProto3 == null : this.sourceExtensionJsonProto3.equals(that.sourceExtensionJsonProto3))
					&& this.timezoneOffsetSeconds == that.timezoneOffsetSeconds
					&& (this.networkConnectionInfo == null ? that.networkConnectionInfo == null : this.networkConnectionInfo.equals(that.networkConnectionInfo));
		}
		return false;
	}
	
	@Override
	public final int hashCode() {
		// Each step multiplies by 1000003 and then XORs in a field. Long values fold their high
		// half into their low half: for 2^32+1, (x>>>32)^x is 2^32, which casts to 0.
		int h = 1;
		h *= 1000003;
		h ^= (int) ((eventTimeMs >>> 32) ^ eventTimeMs);
		h *= 1000003;
		h ^= (eventCode == null) ? 0 : eventCode.hashCode();
		h *= 1000003;
		h ^= (int) ((eventUptimeMs >>> 32) ^ eventUptimeMs);
		h *= 1000003;
		// The array is hashed by content, which matches Arrays.equals in equals, so equal events
		// give equal hashes.
		h ^= Arrays.hashCode(sourceExtension);
		h *= 1000003;
		h ^= (sourceExtensionJsonProto3 == null) ? 0 : sourceExtensionJsonProto3.hashCode();
		h *= 1000003;
		h ^= (int) ((timezoneOffsetSeconds >>> 32) ^ timezoneOffsetSeconds);
		h *= 1000003;
		h ^= (networkConnectionInfo == null) ? 0 : networkConnectionInfo.hashCode();
		return h;
	}
	
	@Override
	public final String toString() {
		// Arrays.toString prints the bytes of sourceExtension rather than the array's identity.
		return "LogEvent{eventTimeMs=" + eventTimeMs + ", eventCode=" + eventCode + ", eventUptimeMs=" + eventUptimeMs
				+ ", sourceExtension=" + Arrays.toString(sourceExtension) + ", sourceExtensionJsonProto3="
				+ sourceExtensionJsonProto3 + ", timezoneOffsetSeconds=" + timezoneOffsetSeconds
				+ ", networkConnectionInfo=" + networkConnectionInfo + "}";
	}
}
