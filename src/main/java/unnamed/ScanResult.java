/*
 * Holds scan items with a load status. The status is either given directly or derived from whether
 * the items are empty and which scan mode produced them.
 */
package unnamed;

import java.util.ArrayList;

public final class ScanResult {

	public LoadState2 status;
	public ArrayList items;

	public ScanResult(final LoadState2 status) {
		this.status = status;
		// For POPULATED the list stays null; every other status gets an empty list.
		if (status != LoadState2.POPULATED) {
			items = new ArrayList<>();
		}
	}

	public ScanResult(final ArrayList items, final ScanMode scanMode) {
		this.items = items;
		if (items.isEmpty()) {
			switch (scanMode) {
				case NORMAL:
					status = LoadState2.EMPTY;
					return;
				case SCAN_CODE:
					status = LoadState2.SCAN_CODE_NOT_FOUND;
					return;
				case BARCODE_PATTERN:
					status = LoadState2.BARCODE_PATTERN_NOT_FOUND;
					return;
				// A scan mode not listed here leaves status null.
				default:
					return;
			}
		}
		switch (scanMode) {
			case NORMAL:
				status = LoadState2.POPULATED;
				return;
			case SCAN_CODE:
				status = LoadState2.SCAN_CODE_FOUND;
				return;
			case BARCODE_PATTERN:
				status = LoadState2.BARCODE_PATTERN_FOUND;
				return;
			default:
				return;
		}
	}
}
