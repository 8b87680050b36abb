/*
 * Immutable value combining a payload, a required priority and product data. Payloads are compared
 * by reference, while priority and product data are compared with equals.
 */
package unnamed;

public final class Event {
   public final EventPayload payload;
   public final Priority priority;
   public final ProductData productData;

   public Event(EventPayload payload, Priority priority, ProductData productData) {
      this.payload = payload;
      // A null priority is rejected before any field is set.
      if(priority == null) {
         Errors.nullPointer("Null priority");
         throw null;
      }
      this.priority = priority;
      this.productData = productData;
   }

   @Override
   public final boolean equals(Object other) {
      if(other != this) {
         if(other instanceof Event) {
            Event event = (Event)other;
            if(this.payload != event.payload) {
               return false;
            }

            if(this.priority.equals(event.priority) && this.productData.equals(event.productData)) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Each field's hash is folded in with the multiplier 1000003, in order payload, priority,
      // product data.
      return ((1000003 * 1000003 ^ this.payload.hashCode()) * 1000003 ^ this.priority.hashCode()) * 1000003 ^ this.productData.hashCode();
   }

   @Override
   public final String toString() {
      return "Event{code=null, payload=" + this.payload + ", priority=" + this.priority + ", productData=" + this.productData + "}";
   }
}
