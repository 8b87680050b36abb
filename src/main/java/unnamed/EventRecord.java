package unnamed;

import java.util.Objects;

/**
 * Event with payload, priority and product data; priority must not be null.
 */
public final class EventRecord
{
    public final EventPayload payload;
    public final Priority priority;
    public final ProductData productData;

    public EventRecord(EventPayload payload, Priority priority, ProductData productData) {
        this.payload = payload;
        if (priority == null) {
            // The failure is reported before the throw, so a null priority always ends the
            // constructor with an exception.
            NullChecks.fail("Null priority");
            throw new NullPointerException();
        } else {
            this.priority = priority;
            this.productData = productData;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof EventRecord)) {
            return false;
        } else {
            EventRecord that = (EventRecord) o;

            // Payloads are compared by value, so equal but distinct payloads make records equal.
            if (Objects.equals(this.payload, that.payload)) {
                if (!this.priority.equals(that.priority)) {
                    return false;
                } else {
                    // productData may be null, since it is not checked in the constructor.
                    return Objects.equals(this.productData, that.productData);
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field step multiplies by 1000003; the null code contributes only this
        // multiplication.
        h *= 1000003;
        // the event code is always null and hashes as 0
        h *= 1000003;
        h = (h ^ payload.hashCode()) * 1000003;
        h = (h ^ priority.hashCode()) * 1000003;
        h ^= Objects.hashCode(productData);
        return h;
    }

    @Override
    public String toString() {
        return "Event{code=null, payload=" + payload + ", priority=" + priority + ", productData=" + productData + "}";
    }
}
