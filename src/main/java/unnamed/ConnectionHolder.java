/*
 * Keeps the settings needed to open a database. The connection is created lazily, on the first
 * getConnection call, through a LazyInitializer bound to this holder. close only closes a
 * connection that already exists.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

public final class ConnectionHolder implements ResourceCloseable {
	public final Context context;
	public final String databaseName;
	public final DatabaseCallback config;
	public final boolean readOnly;
	public final boolean encrypted;
	public final LazyValue lazyConnection;
	public boolean initialized;
	
	public ConnectionHolder(Context context, String databaseName, DatabaseCallback config, boolean readOnly, boolean encrypted) {
		Objects.requireNonNull(config);
		this.context = context;
		this.databaseName = databaseName;
		this.config = config;
		this.readOnly = readOnly;
		this.encrypted = encrypted;
		LazyInitializer connectionFactory = new LazyInitializer(this, (byte) 1);
		this.lazyConnection = new LazyValue(connectionFactory);
    }
	
	public final DatabaseConnection getConnection() {
		return (DatabaseConnection) this.lazyConnection.getValue();
	}
	
	@Override
	public final void close() {
		// This checks the raw lazy value instead of calling getConnection, so closing a holder
		// that was never used does not open a connection just to close it.
		if (this.lazyConnection.value != Sentinels.UNINITIALIZED) {
			this.getConnection().close();
		}
	}
	
	public final DatabaseHandle openStatement() {
		return this.getConnection().open(true);
	}
}
