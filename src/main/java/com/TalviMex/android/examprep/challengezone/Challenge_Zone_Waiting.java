/*
 * Runs the waiting screen of a challenge. onCreate puts a ChallengeTestInfoFragment, given the
 * launching intent's extras, into the container and sets up a side drawer fragment, which later
 * receives players through updateDrawerPlayers. The drawer can be opened only for NORMAL
 * challenges. The back key, back press and the toolbar's up button all lead to showLeaveDialog,
 * and that dialog's clicks come back to onClick, which either closes the dialog or closes it and
 * finishes. The DrawerLayout sits in a static field shared by every instance and is released in
 * onDestroy.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.MarkerListener;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeDrawerFragment;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestInfoFragment;
import com.TalviMex.android.examprep.model.ChallengePlayer;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Challenge_Zone_Waiting extends AppCompatActivity implements MarkerListener, ResultCallback,View.OnClickListener {
	/**
	 * Public and static, so it can be reached without an instance; it refers to the layout of the
	 * most recently created instance until that instance's onDestroy clears it.
	 */
	public static DrawerLayout drawerLayout;
	/**
	 * Read from the challenge_id extra in onCreate and passed with every player list to the drawer
	 * fragment.
	 */
	String challengeId;
	FragmentManager fragmentManager;
	ChallengeDrawerFragment drawerFragment;
	AlertDialog leaveDialog;

	/**
	 * The positive button is labelled No and the negative one Yes, so in onClick dialog_pos_btn
	 * means stay and dialog_neg_btn means leave. This activity is the click listener, and the
	 * dialog is shown only if AppUtils returned one.
	 */
	private void showLeaveDialog() {
		HashMap<String, String> params = new HashMap<>();
		params.put("title", "Challenge Zone");
		params.put("message", "Do you want to leave challenge?");
		params.put("posbtn", "No");
		params.put("negbtn", "Yes");
		leaveDialog = AppUtils.showCustomDialog(this, params, this);
		if (leaveDialog != null) {
			leaveDialog.show();
		}
	}

	/**
	 * Only valid after onCreate has found drawerFragment and read challengeId.
	 */
	public void updateDrawerPlayers(ArrayList<ChallengePlayer> players){
		drawerFragment.populateDrawer(players, challengeId);
	}

	/**
	 * Back does not finish directly; leaving takes the Yes button of the leave dialog.
	 */
	@Override
	public void onBackPressed() {
		showLeaveDialog();
	}

	@Override
	public void onClick(View v) {
		// The cross icon is handled like the No button. Both paths dismiss the dialogs, but only
		// dialog_neg_btn also finishes the activity.
		switch (v.getId()) {
			case R.id.dialog_pos_btn:
			case R.id.cross_icon:
				if (leaveDialog != null) {
					leaveDialog.dismiss();
				}
				AppUtils.activeAlertDialog.dismiss();
				break;
			case R.id.dialog_neg_btn:
				if (leaveDialog != null) {
					leaveDialog.dismiss();
				}
				AppUtils.activeAlertDialog.dismiss();
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_waiting);
		Toolbar toolbar = (Toolbar) findViewById(R.id.login_signup_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Challenge Zone");
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		fragmentManager = getSupportFragmentManager();
		drawerLayout = (DrawerLayout) findViewById(R.id.challenge_drawer_layout);
		drawerFragment = (ChallengeDrawerFragment) fragmentManager.findFragmentById(R.id.challenge_navigation_drawer);
		// The intent must carry extras, since bundle is used without a null check; the whole
		// bundle is also handed to the info fragment as its arguments.
		Bundle bundle = getIntent().getExtras();
		Fragment f = new ChallengeTestInfoFragment();
		f.setArguments(bundle);
		challengeId = bundle.getString("challenge_id");
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.challenge_container,f);
		ft.commit();
		// Runs after drawerLayout is found, because the fragment is set up against that layout.
		drawerFragment.setUp(R.id.challenge_navigation_drawer,drawerLayout);
		AppUtils.ChallengeType type = (AppUtils.ChallengeType) bundle.get("challenge_type");
		AppUtils.logMessage(AppUtils.LogLevel.e,"Challenge_Zone_Waiting ", "type "+type);
		// Any type other than NORMAL locks the drawer closed so it cannot be swiped open; NORMAL
		// leaves it unlocked. The two close calls after it start each visit with the drawer shut.
		drawerLayout.setDrawerLockMode((type!= AppUtils.ChallengeType.NORMAL) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerLayout.closeDrawer(Gravity.RIGHT);
		drawerLayout.closeDrawers();
		getSupportActionBar().setTitle("Challenge Zone");

	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared static only if it still points at this instance's layout, so a newer
		// instance that set it in its own onCreate keeps its value.
		if (drawerLayout == findViewById(R.id.challenge_drawer_layout)) {
			drawerLayout = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//shows dialog(overrides back key function)
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLeaveDialog();
			
		}
		return false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		Intent intent;

		switch (id) {
		case android.R.id.home: {

			// Up goes through the same leave dialog as the back key instead of finishing.
			onBackPressed();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		}
		
		case R.id.action_home: {
			// CLEAR_TOP with NEW_TASK goes back to an existing dashboard and closes the activities
			// above it, or starts a new one.
			intent = new Intent(this, NewDashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		}
		
		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResult(String objectJson, AppUtils.ApiRequestType apiCallMode) {
		// Only REJECT_PLAYER is matched, and it takes no action; every other request type is
		// ignored.
		switch (apiCallMode) {
			case REJECT_PLAYER:
				break;
		}
	}
}
