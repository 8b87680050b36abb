/*
 * Keeps listeners grouped by event class, each mapped to the registry's executor.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ListenerRegistry implements ListenerHolder2, EventEmitter
{
	public final Executor executor;
	public final HashMap<Class<?>, ConcurrentHashMap<ErrorReporter, Executor>> listenersByType = new HashMap<>();
	public ArrayDeque pendingEvents = new ArrayDeque<>();

	public ListenerRegistry(Executor executor)
	{
		this.executor = executor;
	}

	@Override
	public void addListener(ErrorReporter listener)
	{
		Executor executor = this.executor;
		// Locks the registry so that checking for the inner map and creating it happen as one
		// step. getClass() throws NullPointerException if the executor is null.
		synchronized (this)
		{
			executor.getClass();
			// Every listener added here is stored under ColorResolver, whatever its own type.
			if (!this.listenersByType.containsKey(ColorResolver.class))
			{
				this.listenersByType.put(ColorResolver.class, new ConcurrentHashMap<>());
			}
			ConcurrentHashMap concurrentHashMap = this.listenersByType.get(ColorResolver.class);
			concurrentHashMap.put(listener, executor);
		}
	}
}
