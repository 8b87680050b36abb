/*
 * Walks the dependency links between nodes of widget runs recursively, to find the lowest or
 * highest position reachable from a starting node and value. Each step adds the dependent's offset
 * f and skips dependents in the same run. From one end node of a run, it also crosses to the run's
 * other end using the run's length j().
 */
package unnamed;

import java.util.ArrayList;

public final class DependencyPositionCalculator
{
	public WidgetRun root = null;
	public final ArrayList dependents = new ArrayList();

	public DependencyPositionCalculator(WidgetRun root)
	{
		this.root = root;
	}

    /**
     * Returns value unchanged when the node's run is an i70; otherwise returns the minimum of
     * value and every recursive result.
     */
    public static long computeMinPosition(DependencyNode d, long value)
    {
        WidgetRun it = d.d;
        ArrayList dependents = d.k;

        if (it instanceof i70)
            return value;

        int s = dependents.size();
        long k = value;

        for (int i = 0; i < s; i++)
        {
            zr nn = (zr) dependents.get(i);
            // Entries that are not a DependencyNode are ignored, as are nodes of the same run.
            if (!(nn instanceof DependencyNode))
                continue;

            DependencyNode n = (DependencyNode) nn;
            if (n.d == it)
                continue;

            k = Math.min(k, computeMinPosition(n, n.f + value));
        }
        DependencyNode l = it.i;
        DependencyNode r = it.h;
        if (d == l)
        {
            // Crossing from node i to node h subtracts the length: value 100 and j() 40 give 60,
            // and with h.f 10 the extra candidate is 50.
            long cl = value - it.j();
            k = Math.min(k, computeMinPosition(r, cl));
            k = Math.min(k, cl - r.f);
        }
        return k;
    }

	public static long computeMaxPosition(DependencyNode d, long value)
    {
        WidgetRun it = d.d;
        ArrayList dependents = d.k;

        if (it instanceof i70)
            return value;

        int s = dependents.size();
        long k = value;

        for (int i = 0; i < s; i++)
        {
            zr nn = (zr) dependents.get(i);
            if (!(nn instanceof DependencyNode))
                continue;

            DependencyNode n = (DependencyNode) nn;
            if (n.d == it)
                continue;

            k = Math.max(k, computeMaxPosition(n, n.f + value));
        }
        DependencyNode l = it.h;
        DependencyNode r = it.i;
        if (d == l)
        {
            // Mirror case: going from h to i adds the length, so value 100 and j() 40 give 160.
            long cl = value + it.j();
            k = Math.max(k, computeMaxPosition(r, cl));
            k = Math.max(k, cl - r.f);
        }
        return k;
    }

}
