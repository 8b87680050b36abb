/*
 * Creates transport backends by name on first request and caches them in a map. Because getBackend
 * is synchronized, concurrent callers share one backend per name. Each backend comes from a
 * factory looked up by name and gets the context and two timestamp providers held in the runtime
 * config.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class TransportBackendRegistry {
   public final HashMap backends;
   public final ExpandedState factories;
   public final WorkRequestBuilder runtimeConfig;

   public TransportBackendRegistry(Context context, WorkRequestBuilder runtimeConfig) {
      ExpandedState factoryProvider = new ExpandedState(context, 13);
      this.backends = new HashMap();
      this.factories = factoryProvider;
      this.runtimeConfig = runtimeConfig;
   }

   // Returns the cached backend for the name, creating and caching it on first use
   public final synchronized TransportBackend getBackend(String name) {
      // Using containsKey rather than a null check means a null returned by a factory is cached as
      // well.
      if (this.backends.containsKey(name)) {
         return (TransportBackend)this.backends.get(name);
      }

      CctBackendFactory factory = this.factories.getFactory(name);
      // A name with no factory is not cached, so each later call looks it up again.
      if (factory == null) {
         return null;
      }

      WorkRequestBuilder config = this.runtimeConfig;
      // The config's uuid, policy and tags fields carry the Context and two TimestampProviders,
      // which are passed on in that order.
      Context context = (Context)config.uuid;
      TimestampProvider wallClock = (TimestampProvider)config.policy;
      TimestampProvider monotonicClock = (TimestampProvider)config.tags;
      TransportBackend backend = factory.create(new BackendCreationContext(context, wallClock, monotonicClock, name));
      this.backends.put(name, backend);
      return backend;
   }
}
