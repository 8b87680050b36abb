/*
 * Plain mutable holder pairing a fragment with its position, coordinates, and selection flag.
 */
package unnamed;

import android.app.Fragment;

public final class FragmentState2 {
    public Fragment fragment;
    public int position;
    public float x;
    public float y;
    public boolean selected;
}
