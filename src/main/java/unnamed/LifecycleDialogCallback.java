/*
 * Lifecycle callback that also listens for dialog cancellation; its constructor is
 * package-private, so only subclasses in this package can create one.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

public abstract class LifecycleDialogCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {
    LifecycleDialogCallback(LifecycleFragment lifecycleFragment) {
        super(lifecycleFragment);
    }
}
