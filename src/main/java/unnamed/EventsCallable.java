/*
 * Runs one of two event-store tasks for a transport context, chosen by the operation code fixed at
 * construction. Code 0 reports, inside a database transaction, whether at least one event row
 * exists for the context. Any other code passes an EventStoreOperation with code 4 to the store's
 * inTransaction and returns its result as an Iterable.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class EventsCallable implements Invoker {
   public final int operation;
   public final MetricsHolder metricsHolder;
   public final TransportContext transportContext;

   public EventsCallable(MetricsHolder metricsHolder, TransportContext transportContext, int operation) {
      this.operation = operation;
      this.metricsHolder = metricsHolder;
      this.transportContext = transportContext;
   }

   @Override
   public final Object call() {
      int operation = this.operation;
      TransportContext transportContext = this.transportContext;
      MetricsHolder metricsHolder = this.metricsHolder;
      switch (operation) {
         case 0: {
            // Checks whether any event is stored for the transport context
            EventStore eventStore = metricsHolder.eventStore;
            SQLiteDatabase database = eventStore.getDatabase();
            // Success is marked before endTransaction so the transaction commits; if the id lookup
            // or the query throws, endTransaction runs without that mark and rolls back.
            database.beginTransaction();
            Boolean hasEvents;
            try {
               Long contextId = EventStore.getTransportContextId(database, transportContext);
               // A context with no stored id cannot have events, so no query is run.
               if (contextId == null) {
                  hasEvents = Boolean.FALSE;
               } else {
                  // LIMIT 1 stops at the first match, so moveToNext is true only when a row came
                  // back.
                  Cursor cursor = eventStore.getDatabase()
                        .rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                        new String[]{contextId.toString()});
                  try {
                     hasEvents = cursor.moveToNext();
                  } finally {
                     cursor.close();
                  }
               }
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
            return hasEvents;
         }
         default: {
            EventStore eventStore = metricsHolder.eventStore;
            return (Iterable)eventStore.inTransaction(new EventStoreOperation(eventStore, 4, transportContext));
         }
      }
   }
}
