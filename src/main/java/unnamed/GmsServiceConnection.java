/*
 * Binds a GmsClient to the broker service and reports connect and disconnect events to the
 * client's handler, tagged with this connection's id. The broker reference is written only while
 * holding serviceBrokerLock. Notifications go out as handler messages, so they are processed on
 * the handler's thread rather than inside the callback.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    public final GmsClient client;
    public final int connectionId;

    public GmsServiceConnection(GmsClient client, int connectionId) {
        this.client = client;
        this.connectionId = connectionId;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        GmsClient client = this.client;
        // A null binder is left to GmsClient.onNullBinder, and no broker is stored.
        if (iBinder == null) {
            GmsClient.onNullBinder(client);
            return;
        }
        synchronized (client.serviceBrokerLock) {
            GmsClient lockedClient = this.client;
            // A local object that is already a GmsServiceBrokerProxy is reused as is; otherwise
            // the raw binder is wrapped in a new proxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            lockedClient.serviceBroker = (localInterface == null || !(localInterface instanceof GmsServiceBrokerProxy)) ? new GmsServiceBrokerProxy(iBinder) : (GmsServiceBrokerProxy)localInterface;
        }
        GmsClient connectedClient = this.client;
        int i = this.connectionId;
        ServiceConnectedTask connectedTask = new ServiceConnectedTask(connectedClient, 0);
        Handler handler = connectedClient.handler;
        // Message 7 carries the connection id as arg1, -1 as arg2, and the task as its object.
        handler.sendMessage(handler.obtainMessage(7, i, -1, connectedTask));
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        GmsClient client;
        // The broker is cleared under the same lock used when connecting, so readers holding the
        // lock never see a half-updated field.
        synchronized (this.client.serviceBrokerLock) {
            client = this.client;
            client.serviceBroker = null;
        }
        int i = this.connectionId;
        Handler handler = client.handler;
        // Message 6 carries the connection id as arg1 and 1 as arg2.
        handler.sendMessage(handler.obtainMessage(6, i, 1));
    }
}
