/*
 * Handles Yes in the Take Similar dialog by closing it, joining the test's category ids into a
 * comma-separated string, and asking the adapter to load similar tests for this test id.
 */
package com.TalviMex.android.examprep.adapters;

import static com.TalviMex.android.examprep.adapters.TestGenAdapter.tests;

import android.view.View;

import com.TalviMex.android.examprep.model.TestEntry;

import org.json.JSONArray;
import org.json.JSONException;

class SimilarConfirmListener implements View.OnClickListener {
	final SimilarClickListener listener;

	SimilarConfirmListener(SimilarClickListener ac) {
		listener = ac;
	}

	@Override
	public void onClick(View v) {
		listener.adapter.similarDialog.dismiss();
		// Collects the category ids of this test only
		listener.adapter.selectedIds = "";
		try {
			TestEntry entry = tests.get(listener.position);
			JSONArray tempArray = entry.getCategories();
			for (int i = 0; i < tempArray.length(); i++) {
				listener.adapter.currentItem = tempArray.getJSONObject(i);
				// The first id is taken as is and each later id gets a leading comma, so ids 4, 9
				// and 12 give 4,9,12; an empty category array leaves the string empty.
				if (listener.adapter.selectedIds.equals("")) {
					listener.adapter.selectedIds = listener.adapter.currentItem.getString("id");
				} else {
					listener.adapter.selectedIds = listener.adapter.selectedIds
							+ ","
							+ listener.adapter.currentItem.getString("id");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs even after a JSON error, with whatever ids were joined before it.
		listener.adapter.loadSimilarTests(listener.adapter.selectedIds, tests.get(listener.position).getTestId());
	}
}
