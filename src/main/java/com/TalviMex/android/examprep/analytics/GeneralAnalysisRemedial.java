/*
 * Shows the analysis screen for a taken test as a non-swipeable pager of up to five analysis
 * fragments, switched only through a row of tab-like buttons. onCreate reads test details from the
 * launching intent's extras, builds the fragments with their argument bundles, sets up the pager
 * and wires the buttons, then loads the first page. A click restyles the buttons through
 * resetButtonStyles, highlights the chosen one and moves the pager, and onPageSelected then asks
 * that page's fragment to load its data. Whether the four non-brief buttons are usable comes from
 * the DTflag column of the test_info row for this test and user, read again when a TEST_UPLOADED
 * broadcast arrives while the receiver is registered.
 */
package com.TalviMex.android.examprep.analytics;

import static com.TalviMex.android.examprep.util.AppUtils.LogLevel.e;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.FragmentPagerListAdapter;
import com.TalviMex.android.examprep.customviews.NonSwipeableViewPager;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Arguments for the question-wise fragment only; onCreate creates it before calling
	 * createFragments, which fills it, so it must exist before that call.
	 */
	Bundle testArgs;
	DatabaseHelper dbHelper;
	/**
	 * Static, so one reference is shared by every instance of this activity and is overwritten by
	 * each onCreate.
	 */
	public static NonSwipeableViewPager pager;
	Button briefButton, queWiseButton, sectionWiseButton, timeWiseButton,
			comparativeButton;
	Toolbar toolbar;
	BriefAnalysisFragment briefFragment;
	QuestionAnalysisFragment testFragment;
	AnalysisFragment sectionalFragment;
	TimeAnalysisFragment timeFragment;
	ComparativeAnalysisFragment comparativeFragment;
	FragmentPagerListAdapter pagerAdapter;
	/**
	 * Pages in pager order; the index of each entry is the position used by onClick and
	 * onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * False when test_info marks the test with DTflag N; set by refreshButtonStates and read by
	 * resetButtonStyles to leave locked buttons styled grey.
	 */
	boolean buttonsEnabled = true;

	/**
	 * Builds the page list in fixed order: brief 0, question-wise 1, sectional 2, time 3,
	 * comparative 4. The intent must carry extras, since getExtras() is used without a null check.
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		briefFragment = new BriefAnalysisFragment();
		// One Bundle instance is given to the brief, sectional, time and comparative fragments, so
		// all four see the same test id, taken id and category values.
		Bundle bundle = new Bundle();
		bundle.putString("test_id", getIntent().getStringExtra("test_id"));
		bundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		bundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		bundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		briefFragment.setArguments(bundle);
		testFragment = new QuestionAnalysisFragment();
		testArgs.putString("test_id", getIntent().getStringExtra("test_id"));
		testArgs.putString("ttakenId", getIntent().getStringExtra("ttakenId"));

		testArgs.putInt("lang", getIntent().getExtras().getInt("lang"));

		testArgs.putBoolean("languageFlag", getIntent().getExtras()
				.getBoolean("languageFlag"));
		// The question-wise fragment alone gets language settings, mode 1, boolFlag false and the
		// no_entry_in_database flag copied from the intent.
		testArgs.putInt("test_mode", 1);
		testArgs.putBoolean("boolFlag", false);
		testArgs.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		testArgs.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		testArgs.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
		testFragment.setArguments(testArgs);
		sectionalFragment = new AnalysisFragment();
		sectionalFragment.setArguments(bundle);
		timeFragment = new TimeAnalysisFragment();
		timeFragment.setArguments(bundle);
		comparativeFragment = new ComparativeAnalysisFragment();
		comparativeFragment.setArguments(bundle);
		fList.add(briefFragment);
		fList.add(testFragment);
		fList.add(sectionalFragment);
		fList.add(timeFragment);
		// The comparative page is added only for ids without gen; for example test_id gen12 gives
		// four pages (0 to 3) and T12 gives five. onCreate hides the comparative button under the
		// same test, so index 4 cannot be requested when the page is absent.
		if (!getIntent().getExtras().getString("test_id").contains("gen")) {
			fList.add(comparativeFragment);
		}
		return fList;
	}

	/**
	 * Returns buttons to the unselected style before onClick highlights one. The brief button is
	 * always reset; the other four only while buttonsEnabled holds.
	 */
	@SuppressLint("NewApi")
	private void resetButtonStyles() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Below Jelly Bean the older setBackgroundDrawable call is used; both branches apply the
		// same drawable.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			briefButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.analysis_option_selected));
			if (buttonsEnabled) {
				comparativeButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.analysis_option_selected));
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_option_selected));
				sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_option_selected));
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_option_selected));
			} else {
				// Returning here also skips every text color reset below, so the grey look set by
				// refreshButtonStates stays on the four locked buttons.
				return;
			}
		} else {
			briefButton.setBackgroundResource(R.drawable.analysis_option_selected);
			if (buttonsEnabled) {
				comparativeButton
						.setBackgroundResource(R.drawable.analysis_option_selected);
				timeWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
				sectionWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
				queWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
			} else {
				return;
			}
		}

		briefButton.setTextColor(Color.parseColor("#0086c5"));
		queWiseButton.setTextColor(Color.parseColor("#0086c5"));
		timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
		sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
		comparativeButton.setTextColor(Color.parseColor("#0086c5"));
	}

	/**
	 * Locks or unlocks the four non-brief buttons from the DTflag value stored for this test and
	 * user. A value of N, in any letter case, disables them with the grey drawable and text; any
	 * other value enables them with the unselected style and blue text. Called from onCreate when
	 * a matching row exists and again on each TEST_UPLOADED broadcast.
	 */
	public void refreshButtonStates() {
		// quotes are doubled so the ids cannot break out of the SQL literals
		if (dbHelper.getFirstValue("test_info", "DTflag",
				"test_id= '" + getIntent().getStringExtra("test_id").replace("'", "''")
						+ "' AND user_id= '"
						+ PrefsHelper.getString(this, "user_id").replace("'", "''") + "'")
				.equalsIgnoreCase("N")) {
			// Stored so later resetButtonStyles calls do not repaint the locked buttons as
			// enabled.
			buttonsEnabled = false;
			queWiseButton.setEnabled(false);
			comparativeButton.setEnabled(false);
			sectionWiseButton.setEnabled(false);
			timeWiseButton.setEnabled(false);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				comparativeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
				timeWiseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
				sectionWiseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
				queWiseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
			} else {
				comparativeButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.analysis_btn_disabled));
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_btn_disabled));
				sectionWiseButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.analysis_btn_disabled));
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_btn_disabled));
			}
			comparativeButton.setTextColor(Color.parseColor("#BEBBBA"));
			queWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
			sectionWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
			timeWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
		} else {
			// Neither branch touches the brief button, so it keeps the enabled state it has from
			// the layout, whatever DTflag holds.
			buttonsEnabled = true;
			queWiseButton.setEnabled(true);
			comparativeButton.setEnabled(true);
			sectionWiseButton.setEnabled(true);
			timeWiseButton.setEnabled(true);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				comparativeButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.analysis_option_selected));
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_option_selected));
				sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_option_selected));
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.analysis_option_selected));
			} else {
				comparativeButton.setBackground(getResources().getDrawable(
						R.drawable.analysis_option_selected));
				timeWiseButton
						.setBackground(getResources().getDrawable(
								R.drawable.analysis_option_selected));
				sectionWiseButton.setBackground(getResources().getDrawable(
						R.drawable.analysis_option_selected));
				queWiseButton.setBackground(getResources().getDrawable(
						R.drawable.analysis_option_selected));
			}
			queWiseButton.setTextColor(Color.parseColor("#0086c5"));
			timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
			sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
			comparativeButton.setTextColor(Color.parseColor("#0086c5"));
		}
	}

	/**
	 * Each button first clears the styles, then gets the selected drawable and white text, then
	 * moves the pager to its fixed index. The indexes match the order in createFragments; with
	 * section_wise hidden its page still sits at index 2 and the time page stays at 3.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		switch (v.getId()) {
		case R.id.brief_analysis:
			resetButtonStyles();
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				briefButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pack_selected_btn_states));
			} else {
				briefButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			}
			briefButton.setTextColor(Color.WHITE);
			// When the current item changes, ViewPager reports the new position to onPageSelected,
			// which asks that fragment to load its data.
			pager.setCurrentItem(0);
			break;
		case R.id.que_wise:
			resetButtonStyles();
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pack_selected_btn_states));
			} else {
				queWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			}
			queWiseButton.setTextColor(Color.WHITE);
			pager.setCurrentItem(1);
			break;
		case R.id.section_wise:
			resetButtonStyles();
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				sectionWiseButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.pack_selected_btn_states));
			} else {
				sectionWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			}
			sectionWiseButton.setTextColor(Color.WHITE);
			pager.setCurrentItem(2);
			break;
		case R.id.time_wise:
			resetButtonStyles();
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pack_selected_btn_states));
			} else {
				timeWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			}
			timeWiseButton.setTextColor(Color.WHITE);
			pager.setCurrentItem(3);
			break;
		case R.id.comparative_btn:
			resetButtonStyles();
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				comparativeButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.pack_selected_btn_states));
			} else {
				comparativeButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
			}
			comparativeButton.setTextColor(Color.WHITE);
			pager.setCurrentItem(4);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets up the screen in an order the later steps rely on: testArgs before createFragments
	 * writes to it, the buttons before visibility changes and refreshButtonStates touch them, and
	 * the adapter before page 0 is fetched from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_analysis);
		testArgs = new Bundle();
		AppUtils.getFilesDirectoryPath(this);
		dbHelper = AppUtils.getDatabase(this);

		pager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
		toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
		LinearLayout gAnalysisPage = (LinearLayout) findViewById(R.id.general_analysis_page);
		setSupportActionBar(toolbar);
		// Any exception while reading the title and date extras is printed and setup continues.
		try {
			setTitle(getIntent().getExtras().getString("test_name"));
			toolbar.setSubtitle(getIntent().getExtras().getString("date"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		Drawable up = ContextCompat.getDrawable(this, R.drawable.back_arrow);
		// Tints the back arrow white with SRC_ATOP, which keeps the arrow's shape and replaces its
		// color.
		up.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(up);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		briefButton = (Button) findViewById(R.id.brief_analysis);
		queWiseButton = (Button) findViewById(R.id.que_wise);
		sectionWiseButton = (Button) findViewById(R.id.section_wise);
		timeWiseButton = (Button) findViewById(R.id.time_wise);
		comparativeButton = (Button) findViewById(R.id.comparative_btn);

		// Hides the comparative button under the same gen test used in createFragments, keeping
		// buttons and pages in step.
		if (getIntent().getExtras().getString("test_id").contains("gen")) {
			comparativeButton.setVisibility(View.GONE);
		}

		// The sectional button shows only when show_sectional_analysis is true; its fragment is
		// still created, so page indexes stay fixed.
		if (getIntent().getExtras().getBoolean("show_sectional_analysis")) {
			sectionWiseButton.setVisibility(View.VISIBLE);
		} else {
			sectionWiseButton.setVisibility(View.GONE);
		}

		fragments.addAll(createFragments());
		pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(pagerAdapter);
		ProgressDialog dialog = new ProgressDialog(this);
		briefButton.setOnClickListener(this);

		queWiseButton.setOnClickListener(this);
		sectionWiseButton.setOnClickListener(this);
		timeWiseButton.setOnClickListener(this);
		comparativeButton.setOnClickListener(this);
		((BriefAnalysisFragment) pagerAdapter.getItem(0)).loadData();
		// The listener is attached after page 0's data is loaded directly above, so filling the
		// first page does not depend on a page-change callback.
		pager.addOnPageChangeListener(this);
		// Button states are read only when a test_info row exists for this test and user;
		// otherwise the buttons keep their layout state and buttonsEnabled stays true.
		if (dbHelper.countRows("test_info",
				"test_id= '" + getIntent().getStringExtra("test_id").replace("'", "''")
						+ "' AND user_id= '"
						+ PrefsHelper.getString(this, "user_id").replace("'", "''") + "'") > 0) {
			refreshButtonStates();
		}
	}

	/**
	 * Home clears activities above the dashboard and opens it; the up arrow behaves as back. Both
	 * use a slide transition, and the superclass result is returned in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.action_home:
			intent = new Intent(this, NewDashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case android.R.id.home:
			onBackPressed();
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Re-reads DTflag when an upload-finished broadcast arrives, so buttons locked at launch can
	 * become usable without reopening the screen.
	 */
	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logMessage(e, "broadcast received", "received....");
			if (intent.getAction().equals("TEST_UPLOADED")) {
				refreshButtonStates();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws when the receiver is not registered; the catch prints that and
		// lets onPause finish.
		try {
			unregisterReceiver(uploadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered each time the activity starts; onPause removes it, so broadcasts are handled
		// only between those two calls.
		registerReceiver(uploadReceiver, new IntentFilter(
				"TEST_UPLOADED"));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Asks the fragment at the new position to load its data, so a page is filled when shown
	 * rather than at creation. Case 4 occurs only when the comparative fragment was added, and it
	 * is the one case that logs nothing.
	 */
	@Override
	public void onPageSelected(int arg0) {
		String message;
		switch (arg0) {
		case 0:
			briefFragment.loadData();
			message = "briefAnalysisFragment ";
			AppUtils.logMessage(e, message, message);
			break;
		case 1:
			testFragment.loadTestJson();
			message = "testFrag ";
			AppUtils.logMessage(e, message, message);
			break;
		case 2:
			sectionalFragment.loadAnalysis();
			message = "sectionalAnalysisFragment ";
			AppUtils.logMessage(e, message, message);
			break;
		case 3:
			timeFragment.loadTimeAnalysis();
			message = "timeAnalysisFragment ";
			AppUtils.logMessage(e, message, message);
			break;
		case 4:
			comparativeFragment.loadFriendsComparison();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the shared static flag to true on every back press, including the up arrow, which
		// calls this method.
		AppConstants.isSocialLoginEnabled = true;
		super.onBackPressed();
	}
}
