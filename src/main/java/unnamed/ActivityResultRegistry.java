/*
 * Maps string keys to generated request codes and routes activity results to the callback
 * registered for each key. register gives a key a code on first use, stores its callback together
 * with the contract that parses results, and passes on any result already waiting for that key.
 * onActivityResult looks the code back up, then either delivers to a callback whose key is in
 * launchedKeys or parks the raw result in savedState for a later register call. The two code maps
 * are kept as inverses: a key and its code are added together, and nothing here removes them.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityResultRegistry {

    /**
     * Request code to key, the inverse of requestKeys; onActivityResult resolves incoming codes
     * through it.
     */
    public final HashMap requestCodes = new HashMap<>();
    public final HashMap requestKeys = new HashMap<>();

    public final HashMap pendingResults = new HashMap<>();
    /**
     * A result goes straight to a callback only while its key is listed here, and the key is
     * dropped after that one delivery.
     */
    public ArrayList launchedKeys = new ArrayList<>();
    public final transient HashMap callbacks = new HashMap<>();
    public final HashMap pendingResultsBundleKeys = new HashMap<>();

    // results that arrived without a launched callback, kept per key
    public final Bundle savedState = new Bundle();

    public ActivityResultRegistry(RegistryOwner owner) {
    }

    /**
     * Returns false only for a code with no registered key; any other code counts as handled, even
     * when the result is only stored.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        String key = (String) requestCodes.get(requestCode);
        if (key == null) {
            return false;
        }

        CallbackRecord record = (CallbackRecord) callbacks.get(key);
        if (record != null) {
            ResultCallback callback = record.callback;
            if (launchedKeys.contains(key)) {
                callback.onResult(record.resolver.parseResult(data, resultCode));
                launchedKeys.remove(key);
                return true;
            }
        }

        pendingResultsBundleKeys.remove(key);
        // With no callback, or with the key not launched, the intent and result code are kept
        // under the key so register can parse and deliver them later.
        StageOperations pendingResult = new StageOperations(data, resultCode);
        savedState.putParcelable(key, pendingResult);
        return true;
    }

    public final ConstraintLayoutHelper register(
            String key, ColorResolver contract,
            ResultCallback callback) {
        HashMap requestKeys = this.requestKeys;
        // A key that already has a code keeps it, so registering the same key again only replaces
        // its callback and contract.
        if ((Integer) requestKeys.get(key) == null) {
            // pick a request code above 0xFFFF that is not taken yet
            int generated = RequestCodeSource.INSTANCE.nextCode();
            int requestCode;
            HashMap requestCodes;
            while (true) {
                // For example, a generated 5 gives code 65541; if 65541 already belongs to a key,
                // another number is drawn and offset again.
                requestCode = generated + 65536;
                requestCodes = this.requestCodes;
                if (!requestCodes.containsKey(requestCode)) {
                    break;
                }
                generated = RequestCodeSource.INSTANCE.nextCode();
            }
            requestCodes.put(requestCode, key);
            requestKeys.put(key, requestCode);
        }

        callbacks.put (key, new CallbackRecord (callback, contract));

        // Values here are already parsed, so they go to the callback unchanged and are removed
        // first so each is delivered once.
        if (pendingResultsBundleKeys.containsKey (key)) {
            Object parsedPendingResult = pendingResultsBundleKeys.get (key);
            pendingResultsBundleKeys.remove (key);
            callback.onResult (parsedPendingResult);
        }

        Bundle bundle = savedState;
        // A stored raw result is parsed with the contract just registered and removed from the
        // bundle before the callback sees it.
        StageOperations pendingResult = (StageOperations) bundle.getParcelable (key);
        if (pendingResult != null) {
            bundle.remove (key);
            callback.onResult (contract.parseResult (pendingResult.data, pendingResult.resultCode));
        }

        return new ConstraintLayoutHelper (this, key, contract);
    }
}
