/*
 * One connection to the service described by request, owned by a ServiceBroker whose context,
 * connector, handler and lock it uses. bindService resolves an intent, sets state to 3 and binds.
 * On success it posts a delayed handler message (what 1, object request) as a timeout. The connect
 * and disconnect callbacks run under the broker's lock: they cancel that message, record the
 * binder and component, forward the event to every listener, then set state to 1 or 2.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;

public final class ServiceBinding implements ServiceConnection {
   public boolean bound;
   public IBinder binder;
   public ComponentName componentName;
   public final ServiceBroker owner;
   public final ServiceSpec request;
   public final HashMap listeners;
   public byte state;

   public ServiceBinding(ServiceBroker owner, ServiceSpec request) {
      this.owner = owner;
      this.request = request;
      this.listeners = new HashMap();
      this.state = 2;
   }

   public final BindResult bindService(String callerName) {
      Intent intent;
      try {
         intent = ServiceIntents.createIntent(this.owner.context, this.request);
      } catch (IntentResolutionException exception) {
         // A failed intent resolution returns the exception's result without touching state.
         return exception.result;
      }

      this.state = 3;
      // On API 31 and above, the VM policy is loosened for the bind call; the finally block
      // restores the previous policy even if binding throws.
      StrictMode.VmPolicy previousPolicy = StrictMode.getVmPolicy();
      if(Build.VERSION.SDK_INT >= 31) {
         StrictMode.setVmPolicy(VmPolicyCompat.permitUnsafeIntents(new StrictMode.VmPolicy.Builder(previousPolicy)).build());
      }

      try {
         ServiceBroker broker = this.owner;
         this.bound = broker.connector.bind(broker.context, callerName, intent, this, 4225);
         if(this.bound) {
            Message timeoutMessage = broker.handler.obtainMessage(1, this.request);
            broker.handler.sendMessageDelayed(timeoutMessage, broker.bindTimeoutMillis);
            return BindResult.SUCCESS;
         }

         // A refused bind puts state back to 2 and unbinds. The IllegalArgumentException is
         // ignored for a connection the connector never registered.
         this.state = 2;

         try {
            broker.connector.unbind(broker.context, this);
         } catch (IllegalArgumentException ignored) {
            // the connection was not registered
         }

         return new BindResult(16);
      } finally {
         StrictMode.setVmPolicy(previousPolicy);
      }
   }

   @Override
   public final void onBindingDied(ComponentName name) {
      // A dead binding is handled exactly like a disconnect: binder cleared, listeners told, state
      // set to 2.
      this.onServiceDisconnected(name);
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBroker broker = this.owner;
      synchronized(broker.lock) {
         broker.handler.removeMessages(1, this.request);
         this.binder = service;
         this.componentName = name;
         for(ServiceConnection connection : (Collection<ServiceConnection>)this.listeners.values()) {
            connection.onServiceConnected(name, service);
         }
         this.state = 1;
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      ServiceBroker broker = this.owner;
      synchronized(broker.lock) {
         broker.handler.removeMessages(1, this.request);
         this.binder = null;
         this.componentName = name;
         for(ServiceConnection connection : (Collection<ServiceConnection>)this.listeners.values()) {
            connection.onServiceDisconnected(name);
         }
         this.state = 2;
      }
   }
}
