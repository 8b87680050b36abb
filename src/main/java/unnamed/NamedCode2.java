/*
 * Pairs a code string with an int position; both fields are final.
 */
package unnamed;

import java.io.Serializable;

public final class NamedCode2 implements Serializable
{
    public final int position;
    public final String code;
    
    public NamedCode2(String code, int position)
    {
        super();
        this.position = position;
        this.code = code;
    }
}
