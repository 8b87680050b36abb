/*
 * Keeps a fixed ReportsAdapter reference inside an AdapterListener implementation.
 */
package it.mimedex.iriday;

import unnamed.AdapterListener;

public final class TargetHolder implements AdapterListener {
	public final ReportsAdapter target;
	public TargetHolder(ReportsAdapter target) {
		this.target = target;
	}
}
