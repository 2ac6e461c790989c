/*
 * Handles search intents by trimming the query, syncing it into the search fragment, appending it
 * to the cached recent-search list and opening the results screen. When the results screen returns
 * OK, the whole task closes; when it returns cancelled, the keyboard comes back.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.search.SearchFragment;
import com.samsung.android.game.gamelive.utility.ObjectCache;

import java.util.List;

public class SearchActivity extends Activity {

	private SearchFragment searchFragment;
	private String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		searchFragment = (SearchFragment) getFragmentManager().findFragmentById(
				R.id.search_fragment);

		handleSearchIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see this search, not the one that
		// launched the activity.
		setIntent(intent);
		handleSearchIntent(intent);
	}

	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			query = query.trim();
			// The fragment's query is set only when it differs, so a repeated identical search
			// does not reset it.
			if (!query.equals(searchFragment.getQuery())) {
				searchFragment.setQuery(query, true);
			}

			Intent searchResultsIntent = new Intent(this, SearchResultsActivity.class);
			searchResultsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			searchResultsIntent.putExtra("search_result_query", query);

			@SuppressWarnings("unchecked")
			List<String> recentSearchList = (List<String>) ObjectCache
					.getObject("recent_search_list");
			// The query is appended only when the cache already holds a list; duplicate queries
			// are added again.
			if (recentSearchList != null) {
				recentSearchList.add(query);
				ObjectCache.putObject("recent_search_list", recentSearchList);
			}
			// Request code 10 is the one onActivityResult checks.
			startActivityForResult(searchResultsIntent, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// The results screen returns OK on back, so going back from the results closes
				// this whole task.
				finishAndRemoveTask();

			} else if (resultCode == RESULT_CANCELED) {
				searchFragment.showKeyboard();
			}
		}
	}

}
