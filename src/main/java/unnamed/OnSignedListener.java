package unnamed;

/**
 * Told when the signer finishes a stroke on the signature pad and when the pad is cleared.
 */
public interface OnSignedListener {
    void onSigned();

    void onClear();
}
