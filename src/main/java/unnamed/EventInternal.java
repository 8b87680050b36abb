/*
 * Immutable event record holding a transport name, an optional code, a payload, two timestamps and
 * a metadata map, with value equality over all six fields. The metadata getters read string
 * entries and fall back to defaults. toBuilder copies the fields into a TicketData builder and
 * returns null when a required field is missing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {

  public final String transportName;

  public final Integer code;

  public final Payload encodedPayload;

  public final long eventMillis;

  public final long uptimeMillis;

  public final Map autoMetadata;

  public EventInternal(String transportName, Integer num, Payload event, long DurationInMS, long uptimeMillis, HashMap autoMetadata) {
    this.transportName = transportName;
    this.code = num;
    this.encodedPayload = event;
    this.eventMillis = DurationInMS;
    this.uptimeMillis = uptimeMillis;
    this.autoMetadata = autoMetadata;
  }

  public final String getMetadata(String key) {
    // Entries are cast to String, so a non-string value throws ClassCastException; a missing key
    // gives the empty string.
    String value = (String) autoMetadata.get(key);
    return (value == null) ? "" : value;
  }

  public final int getMetadataInt(String s) {
    String s1 = (String) autoMetadata.get(s);
    // A missing key gives 0, and a present but non-numeric string throws NumberFormatException.
    return (s1 == null) ? 0 : Integer.valueOf(s1);
  }

  public final TicketData toBuilder() {
    TicketData builder = new TicketData((char) 0);
    // transportName and encodedPayload are both required. A missing one is reported through
    // CompletionCallback.reportMissing, and the method returns null instead of a builder.
    if (this.transportName != null) {
      builder.tintResIds = this.transportName;
      builder.tintResIdsB = this.code;
      if (this.encodedPayload != null) {
        builder.tintResIdsC = this.encodedPayload;
        builder.autoMetadataHolder = eventMillis;
        builder.tintResIdsE = uptimeMillis;
        // The metadata map is copied, so later changes to the builder's map do not reach this
        // event.
        builder.autoMetadata = new HashMap<>(this.autoMetadata);
      } else {
        CompletionCallback.reportMissing("Null encodedPayload");
        return null;
      }
    } else {
      CompletionCallback.reportMissing("Null transportName");
      return null;
    }
    return builder;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (obj instanceof EventInternal) {
      EventInternal other = (EventInternal) obj;
      if (this.transportName.equals(other.transportName)) {
        Integer cod = other.code;
        Integer mCode = this.code;
        // code may be null on either side, and two nulls count as equal.
        if (mCode==null?cod==null:mCode.equals(cod)) {
          if (this.encodedPayload.equals(other.encodedPayload) && this.eventMillis == other.eventMillis && this.uptimeMillis == other.uptimeMillis && this.autoMetadata.equals(other.autoMetadata))
            return true;
        }
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // 0xF4243 is 1000003, the multiplier used between every field. Each long is folded by XORing
    // its high and low 32 bits.
    int hash = (transportName.hashCode() ^ 0xF4243) * 1000003;
    Integer num = code;
    int coded = ((hash ^ (num == null ? 0 : num.hashCode())) * 1000003 ^ encodedPayload.hashCode()) * 1000003;
    long j = eventMillis;
    return ((coded ^ (int) (j ^ j >>> 32)) * 1000003 ^ (int) (uptimeMillis ^ uptimeMillis >>> 32)) * 1000003 ^ this.autoMetadata.hashCode();
  }

  @Override
  public final String toString() {
    return "EventInternal{transportName=" + transportName + ", code=" + code + ", encodedPayload=" + encodedPayload + ", eventMillis=" + eventMillis + ", uptimeMillis=" + uptimeMillis + ", autoMetadata=" + autoMetadata + "}";
  }

}
