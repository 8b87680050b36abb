/*
 * Binder stub that registers itself under the Clearcut logger callbacks interface descriptor and
 * keeps a delegate target.
 */
package unnamed;

public final class ClearcutLoggerCallbacksStub extends BaseBinderStub {
	public final ClearcutCallbackTarget delegate;
	
	public ClearcutLoggerCallbacksStub(ClearcutCallbackTarget delegate) {
		super((byte) 1);
		this.delegate = delegate;
		this.attachInterface(this, "com.google.android.gms.clearcut.internal.IClearcutLoggerCallbacks");
	}
}
