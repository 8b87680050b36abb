package it.mimedex.iriday;

import unnamed.EntityType;

/**
 * The article stage list for the topic ARTICLE_STAGE_BARCODE: the stage found by a scanned -stage-machine- code.
 */
public class BarcodeFragment extends ArticleStagesFragment {

	@Override
	public EntityType getDetailType() {
		return EntityType.ARTICLE_STAGE_BARCODE;
	}
}
