/*
 * Runs one database query against the store's event repository, chosen by kind. Kind 0 looks up
 * the id of contextKey and answers true only when at least one events row carries that context id.
 * A missing context gives false. Any other kind runs a RepositoryFunction of kind 4 for the same
 * key through runInTransaction and returns its result as an Iterable.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ContextEventChecker implements Query {

    public final byte kind;

    public final Store store;
    public final ContextKey contextKey;

    public ContextEventChecker(Store store, ContextKey contextKey, byte kind) {
        this.kind = kind;
        this.store = store;
        this.contextKey = contextKey;
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 0: {
                final EventRepository repository = store.repository;
                boolean result;
                final SQLiteDatabase database =  repository.getDatabase();
                // Both the id lookup and the events query run inside one transaction, so they see
                // the same data.
                database.beginTransaction();
                try {
                    final Long contextId = EventRepository.findContextId(database, contextKey);
                    if (contextId == null) {
                        result = false;
                    } else {
                        // Only existence matters, so one row is enough and moveToNext tells
                        // whether there was any.
                        final Cursor cursor = repository.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                        try {
                            result = cursor.moveToNext();
                        } finally {
                            cursor.close();
                        }
                    }
                    // The transaction is marked successful on the no-context path as well;
                    // endTransaction in finally ends it in every case.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return result;
            }
            default: {
                final EventRepository repository = store.repository;
                // Kind 4 picks what the function does for this key; the transaction is handled by
                // runInTransaction.
                return (Iterable) repository.runInTransaction(new RepositoryFunction(repository, contextKey, (byte) 4));
            }
        }
    }

}
