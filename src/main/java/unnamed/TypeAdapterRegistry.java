/*
 * Keeps per-class adapters in two maps, serializers and deserializers. Each registration made here
 * removes the class from the opposite map.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class TypeAdapterRegistry implements AdapterConfig {
	public final DefaultAdapter defaultAdapter;
	public final HashMap deserializers = new HashMap();
	public final HashMap serializers = new HashMap();
	public boolean lenient;
	
	public static final DefaultAdapter DEFAULT_ADAPTER = new DefaultAdapter((byte) 0);
	public static final ValueAdapter STRING_ADAPTER = new ValueAdapter((byte) 0);
	public static final ValueAdapter BOOLEAN_ADAPTER = new ValueAdapter((byte) 1);
	public static final DateAdapter DATE_ADAPTER = new DateAdapter();
	
	public TypeAdapterRegistry() {
		// String, Boolean and Date start with built-in serializers, and the adapter registry is
		// not lenient by default.
		this.defaultAdapter = DEFAULT_ADAPTER;
		this.lenient = false;
		this.serializers.put(String.class, STRING_ADAPTER);
		this.deserializers.remove(String.class);
		this.serializers.put(Boolean.class, BOOLEAN_ADAPTER);
		this.deserializers.remove(Boolean.class);
		this.serializers.put(Date.class, DATE_ADAPTER);
		this.deserializers.remove(Date.class);
	}
	
	/**
	 * Returns this so calls can be chained. For example, registering String moves it out of
	 * serializers and into deserializers with the given adapter.
	 */
	public final AdapterConfig registerTypeAdapter(Class type, TypeAdapter adapter) {
		this.deserializers.put(type, adapter);
		this.serializers.remove(type);
		return this;
	}
}
