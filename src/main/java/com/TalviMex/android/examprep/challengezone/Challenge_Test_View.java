/*
 * Runs a challenge test inside a drawer layout that also holds a scribble pad and a live score
 * panel. onCreate puts a ChallengeTestFragment, built from the launching intent's extras, into the
 * test container and hands the drawer layout to the live score fragment. setParticipants refills
 * the live score list, and toggleDrawer opens or closes the drawers. The back key never leaves
 * directly: it raises a confirmation dialog whose buttons return to onClick, and only the Yes
 * button finishes the activity.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.adapters.ChallengeScoreAdapter;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeLiveScore;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestFragment;
import com.TalviMex.android.examprep.fragments.ScribblePad;
import com.TalviMex.android.examprep.model.OpponentScore;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Challenge_Test_View extends AppCompatActivity implements View.OnClickListener {

	// DrawerLayout containing both ScribblePad and ChallengeLiveScore
	DrawerLayout drawerLayout;

	ChallengeLiveScore liveScoreFragment;
	Toolbar toolbar;

	/**
	 * The positive button is labelled No and the negative one Yes, so the negative button is the
	 * one that leaves. The activity itself is passed as the listener, which is how the dialog's
	 * button ids reach onClick.
	 */
	public void showExitDialog() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "Challenge Zone");
		map.put("message", "Do you want to leave challenge?");
		map.put("posbtn", "No");
		map.put("negbtn", "Yes");
		AppUtils.showCustomDialog(this, map, Challenge_Test_View.this);
	}

	public void setParticipants(ArrayList<OpponentScore> arrayList) {
		try {

			// clean list
			liveScoreFragment.listView.setAdapter(null);
			// The adapter is always cleared first, so a null list leaves the score list empty.
			if (arrayList != null) {
				// set list here
				ChallengeScoreAdapter adapter = new ChallengeScoreAdapter(this, arrayList);
				liveScoreFragment.listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshLiveScore() {
		liveScoreFragment.toggleDrawer();
	}

	/**
	 * A drawer that is open, left first, is closed; only when neither is open does the left one
	 * open, so a single call never opens both.
	 */
	public void toggleDrawer() {
		// check if drawer is open or close
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dialog_pos_btn:
			// The dialog is held statically in AppUtils and may already be gone, hence the null
			// check on each button.
			if (AppUtils.activeAlertDialog != null) {
				AppUtils.activeAlertDialog.dismiss();
			}
			break;

		case R.id.cross_icon:
			if (AppUtils.activeAlertDialog != null) {
				AppUtils.activeAlertDialog.dismiss();
			}
			break;

		case R.id.dialog_neg_btn:
			if (AppUtils.activeAlertDialog != null) {
				AppUtils.activeAlertDialog.dismiss();
			}
			// Only the Yes button leaves, after the dialog is dismissed.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ---for adding fragment-->
		setContentView(R.layout.challenge_test);

		// ---for tool bar---->
		toolbar = (Toolbar) findViewById(R.id.actionbar);
		setSupportActionBar(toolbar);
		setTitle("Challenge Zone");
		toolbar.setTitleTextColor(ContextCompat.getColor(Challenge_Test_View.this, R.color.title_color));
		// ---for tool bar end---->

		drawerLayout = (DrawerLayout) findViewById(R.id.challenge_score_drawer_layout);
		liveScoreFragment = (ChallengeLiveScore) getSupportFragmentManager().findFragmentById(R.id.challenge_live_score_drawer);

		Fragment fragment = new ChallengeTestFragment();
		// The test fragment receives every extra from the launching intent unchanged as its
		// arguments.
		fragment.setArguments(getIntent().getExtras());

		ScribblePad scribblePad = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.challenge_scribble_drawer);
		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.challenge_test_container, fragment);
		// After this commit, the live score fragment is given its drawer id and the drawer layout
		// so it can open and close its own panel.
		transaction.commit();
		// ---for adding fragment end--->

		liveScoreFragment.setUp(R.id.challenge_live_score_drawer, drawerLayout);
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. The method returns false for every key and never
		// calls the superclass, so back only raises the dialog.
		if (paramInt == 4) {
			showExitDialog();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
}
