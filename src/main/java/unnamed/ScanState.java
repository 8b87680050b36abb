package unnamed;

/**
 * State of a scan or search lookup, covering both text-field results and barcode matching.
 */
public enum ScanState
{
	/**
	 * text field below the threshold
	 */
	UNDER_THRESHOLD,
	LOADING,
	/**
	 * results are empty
	 */
	EMPTY,
	/**
	 * result / results exist
	 */
	POPULATED,

	/**
	 * regexp found for barcode
	 */
	BARCODE_PATTERN_FOUND,
	/**
	 * regexp not found for barcode
	 */
	BARCODE_PATTERN_NOT_FOUND,
	BARCODE_PATTERN_WRONG_OPERATION_ID,
	/**
	 * matching scan code
	 */
	SCAN_CODE_FOUND,
	/**
	 * no matching scan code
	 */
	SCAN_CODE_NOT_FOUND;
	
	/**
	 * True only for the two outcomes that identify one item directly, a matched barcode pattern or
	 * a matched scan code.
	 */
	public boolean isDirectSelection()
	{
		return this == BARCODE_PATTERN_FOUND || this == SCAN_CODE_FOUND;
	}
}
