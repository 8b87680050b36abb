/*
 * Builds a table, indexed by LifecycleEvent ordinal, that turns seven events into case numbers 1
 * to 7, for example ON_PAUSE to 4.
 */
package unnamed;

/**
 * Maps lifecycle events to switch case indices.
 */
public abstract class LifecycleEventSwitchMap {

	public static final int[] $SwitchMap$unnamed$LifecycleEvent;

	static {
		int[] map = new int[LifecycleEvent.values().length];
		// Each lookup is guarded separately so that an event missing at runtime leaves its slot at
		// 0, which no case matches, instead of failing class initialization.
		try {
			map[LifecycleEvent.ON_CREATE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[LifecycleEvent.ON_START.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[LifecycleEvent.ON_RESUME.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[LifecycleEvent.ON_PAUSE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[LifecycleEvent.ON_STOP.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[LifecycleEvent.ON_DESTROY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[LifecycleEvent.ON_ANY.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$unnamed$LifecycleEvent = map;
	}

}
