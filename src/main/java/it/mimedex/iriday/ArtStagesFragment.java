/*
 * Lists article stages: it reports ARTICLE_STAGES as its entity type, and once the host activity
 * is created it builds an ArtStagesAdapter from that type, the host cast to LavoriActivity and the
 * inherited options.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.DebugLog;
import unnamed.EntityType;

public class ArtStagesFragment extends BaseListFragment {

    static {
        DebugLog.makeLogTag("ArtStagesFrg");
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ARTICLE_STAGES;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArtStagesAdapter adapter = new ArtStagesAdapter(getEntityType(), (LavoriActivity) getActivity(),
                options);
        listAdapter = adapter;
        recyclerView.setAdapter(adapter);
    }

}
