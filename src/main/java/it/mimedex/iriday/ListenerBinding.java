/*
 * Holds a ReportsAdapter reference as an AdapterCallback and declares no methods of its own.
 */
package it.mimedex.iriday;

import unnamed.AdapterCallback;

public final class ListenerBinding implements AdapterCallback
{
    public final ReportsAdapter presenter;

    public ListenerBinding(ReportsAdapter presenter)
    {
        this.presenter = presenter;
    }
}
