package it.mimedex.iriday;

public enum Traceability {

    NONE(0),

    LOT(1),

    SERIAL_NUMBER(2),

    LOT_OR_SERIAL_NUMBER(3);


    int id;


    Traceability(int id)
    {
        this.id = id;
    }

    
    /**
     * Maps a stored id back to a value; any id other than 1 to 3, including 0 and unknown ids,
     * yields NONE.
     */
    public static Traceability get(int id)
    {
        switch (id)
        {
            case 1:
                return Traceability.LOT;

            case 2:
                return Traceability.SERIAL_NUMBER;

            case 3:
                return Traceability.LOT_OR_SERIAL_NUMBER;

            default:
                return Traceability.NONE;
        }
    }

    public boolean isEnabled() {
        return (this != NONE);
    }
}
