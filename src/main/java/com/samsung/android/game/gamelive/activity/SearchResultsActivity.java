/*
 * Shows results for the query passed in the "search_result_query" extra and makes it available
 * through getSearchQuery. On back, it returns RESULT_OK to SearchActivity and removes the task.
 */
package com.samsung.android.game.gamelive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.search.SearchResultsFragment;

public class SearchResultsActivity extends AppCompatActivity {

	private SearchResultsFragment resultsFragment;
	private String searchQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent searchResultQuery = getIntent();
		searchQuery = searchResultQuery.getStringExtra("search_result_query");

		setContentView(R.layout.activity_search_results);

		resultsFragment = (SearchResultsFragment) getFragmentManager().findFragmentById(
				R.id.search_resuls_fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	@Override
	public void onBackPressed() {
		// The OK result tells SearchActivity to close its task as well.
		setResult(RESULT_OK, new Intent());
		finishAndRemoveTask();
	}

}
