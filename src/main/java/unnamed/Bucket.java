/*
 * Plain holder of public fields. The constructor creates an empty ArrayList for items only when
 * given 1, and leaves items null for 0 or any other value.
 */
package unnamed;

import java.util.ArrayList;

public final class Bucket
{
	public int index;
	public int count;
	public Object items;
    public Object extra;
	public Object data;
    public boolean flag;

	public Bucket(int i)
    {
        switch (i)
        {
            case 1:
                items = new ArrayList();
                break;
            case 0:
                break;
        }
    }
}
