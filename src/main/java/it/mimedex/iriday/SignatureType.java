/*
 * Signature kinds, each carrying a numeric id from 0 to 3.
 */
package it.mimedex.iriday;

// tipo firma

public enum SignatureType {
    GENERIC(0),
    SIGNATURE_FOR_START(1),
    SIGNATURE_FOR_END(2),
    SIGNATURE_GENERIC(3),
    ;

    /**
     * Maps an id back to its constant; any id outside 0 to 3, such as 7 or -1, falls back to
     * GENERIC.
     */
    public static SignatureType get(int i)
    {
        switch (i)
        {
            case 0:  return SignatureType.GENERIC;
            case 1:  return SignatureType.SIGNATURE_FOR_START;
            case 2:  return SignatureType.SIGNATURE_FOR_END;
            case 3:  return SignatureType.SIGNATURE_GENERIC;
            default: return SignatureType.GENERIC;
        }
    }

    int id;

    SignatureType(int id) {
        this.id = id;
    }


}
