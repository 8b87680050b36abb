/*
 * Fragment that lists articles: once its activity is created, it builds an ArticlesAdapter from
 * the shared lavoriState and attaches it to the recycler view.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import unnamed.EntityType;
import unnamed.CallbackHolder;
import unnamed.ItemCallback;
import unnamed.DebugLog;

public class ArticlesFragment extends LavoriListFragment {

	static {
		DebugLog.makeLogTag("ArtFragment");
	}

	public ArticlesFragment() {}


	@Override
	public final EntityType getDetailType() {
		return EntityType.ARTICLES;
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		final LavoriActivity activity = (LavoriActivity) getActivity();
		final LavoriActivity.LavoriState state = lavoriState;
		// The adapter takes its items, image loader and session from lavoriState, and both
		// callback helpers wrap the adapter itself.
		final ArticlesAdapter articlesAdapter = new ArticlesAdapter();
		articlesAdapter.activity = activity;
		articlesAdapter.items = state.articles;
		articlesAdapter.imageLoader = state.imageLoader;
		articlesAdapter.session = state.session;
		articlesAdapter.stageHelper = new ItemCallback(articlesAdapter);
		articlesAdapter.rowBuilder = new CallbackHolder(articlesAdapter);
		adapter = articlesAdapter;
		recyclerView.setAdapter(articlesAdapter);
	}

	public ArticlesFragment(int i) {}
}
