/*
 * Lets the player pick challenge opponents from tabbed lists. A ViewPager holds one
 * ChallengeOpponentsFragment per tab; the first tab is loaded when the pager is set up, and each
 * tab is loaded again whenever it is selected. Picked opponents live in public static pairs of id
 * and name lists (online members, avatars, friends, toppers), changed through the static add,
 * remove and clear helpers, so any class can reach them without an instance. onCreate must create
 * these lists before the helpers are used, and onDestroy resets them. The menu also opens
 * InviteFriends, asking first for the contacts permission where it is not yet granted.
 */
package com.TalviMex.android.examprep.challengezone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.TabPagerAdapter;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeOpponentsFragment;
import com.TalviMex.android.examprep.util.AppUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class Choose_Opponents extends AppCompatActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Each name list is index-aligned with its id list: entry i of topperNames belongs to entry i
	 * of topperIds, and the helpers below add and remove both together.
	 */
	public static ArrayList<String> avatarNames, onlineMemberNames,
			friendNames, topperNames;
	public static ArrayList<String> avatarIds, onlineMemberIds, friendIds,
			topperIds;

	Toolbar toolbar;
	ViewPager viewPager;
	View notSyncedView;
	TabLayout tabLayout;
	TabPagerAdapter pagerAdapter;
	String testId;
	/**
	 * Tab titles in page order. onPageSelected maps positions 0 to 3 onto the same order, and
	 * tests whose id contains "gen" show only the first three.
	 */
	String[] tabTitles = { "Online Members","Acme Avatars","Acme Friends", "Toppers" };

	/**
	 * Skips an id already present, so a repeated call leaves both lists unchanged; otherwise id
	 * and name are appended at the same index.
	 */
	public static void addTopper(String topper_name, String topperId) {
		if (!topperIds.contains(topperId)) {
			topperIds.add(topperId);
			topperNames.add(topper_name);

		}

	}

	public static void addOnlineMember(String playerName, String playerId) {

		if (!onlineMemberIds.contains(playerId)) {
			onlineMemberIds.add(playerId);
			onlineMemberNames.add(playerName);
		}

	}

	/**
	 * Appends without checking for an existing id, so adding the same friend twice stores the pair
	 * twice.
	 */
	public static void addFriend(String playerName, String playerId) {
			friendIds.add(playerId);
			friendNames.add(playerName);
	}

	/**
	 * Replaces each list with a new empty one rather than clearing it, so any reference taken
	 * earlier still holds the old entries.
	 */
	public static void clearSelections() {
		onlineMemberIds = new ArrayList<>();
		onlineMemberNames = new ArrayList<>();
		avatarNames = new ArrayList<>();
		avatarIds = new ArrayList<>();
		friendIds = new ArrayList<>();
		friendNames = new ArrayList<>();
		topperIds = new ArrayList<>();
		topperNames = new ArrayList<>();
	}

	/**
	 * Matches on id only and never reads the name argument. The name is removed at the same index
	 * to keep the lists aligned, and trimToSize afterwards only shrinks capacity.
	 */
	public static void removeTopper(String topper_name, String topperId) {

		for (int i = 0; i < topperIds.size(); i++) {
			if (topperIds.get(i).equals(topperId)) {
				topperIds.remove(i);
				topperNames.remove(i);
			}
		}
		topperIds.trimToSize();
		topperNames.trimToSize();
	}

	/**
	 * Same id-only match as removeTopper, applied to the online member pair.
	 */
	public static void removeOnlineMember(String playerName, String playerId) {

		for (int i = 0; i < onlineMemberIds.size(); i++) {
			if (onlineMemberIds.get(i).equals(playerId)) {
				onlineMemberIds.remove(i);
				onlineMemberNames.remove(i);
			}
		}

		onlineMemberIds.trimToSize();
		onlineMemberNames.trimToSize();
	}

	/**
	 * Same id-only match, applied to the friend pair.
	 */
	public static void removeFriend(String friendName, String friendId) {

		for (int i = 0; i < friendIds.size(); i++) {
			if (friendIds.get(i).equals(friendId)) {
				friendIds.remove(i);
				friendNames.remove(i);
			}
		}

		friendIds.trimToSize();
		friendNames.trimToSize();
	}

	/**
	 * The tab count comes from testId. For example "gen_5" contains "gen", so limit is 3 and the
	 * Toppers tab is left out; any other id gives all four tabs. testId must be non-null here.
	 */
	private void setupPagerTabs(ViewPager viewPager) {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		int limit = 0;
		if (testId.contains("gen")) {
			limit = 3;
		} else {
			limit = 4;
		}
		for (int i = 0; i < limit; i++) {
			pagerAdapter.addFragment(new ChallengeOpponentsFragment(),tabTitles[i]);
		}
		if (pagerAdapter.getCount() == 1) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setSelectedTabIndicatorHeight(0);
		}
		viewPager.setAdapter(pagerAdapter);
		// onPageSelected is not called for the initial page, so the first tab's fragment is marked
		// with canLoadMore and its online members are fetched here directly.
		if (pagerAdapter.getCount()>0) {
			((ChallengeOpponentsFragment) pagerAdapter.getItem(0)).canLoadMore = true;
			((ChallengeOpponentsFragment) pagerAdapter.getItem(0)).loadOnlineMembers(testId, 0);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Resets the shared ChallengeOpponentsFragment.currentPage to 0 before each load. For example,
	 * selecting position 2 loads friends for testId. Positions above 3 do nothing.
	 */
	@Override
	public void onPageSelected(int position) {
		AppUtils.logMessage(AppUtils.LogLevel.e,"pos", "pos= " + position);
		if (position == 0) {
			ChallengeOpponentsFragment.currentPage = 0;
			((ChallengeOpponentsFragment) pagerAdapter.getItem(position)).loadOnlineMembers(testId, position);
		} else if (position == 1) {
			ChallengeOpponentsFragment.currentPage = 0;
			((ChallengeOpponentsFragment) pagerAdapter.getItem(position)).loadComputerAvatars(testId, position);
		} else if (position == 2) {
			ChallengeOpponentsFragment.currentPage = 0;
			((ChallengeOpponentsFragment) pagerAdapter.getItem(position)).loadFriends(testId, position);
		} else if (position == 3) {
			ChallengeOpponentsFragment.currentPage = 0;
			((ChallengeOpponentsFragment) pagerAdapter.getItem(position)).loadToppers(testId, position);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click handled here drops every selection and asks the adapter to refresh its pages.
		clearSelections();
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewpager_tabs_layout_new);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("Choose Opponents");
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
		viewPager = (ViewPager) findViewById(R.id.friendListPager);
		notSyncedView = findViewById(R.id.not_synced);
		notSyncedView.setVisibility(View.GONE);
		viewPager.addOnPageChangeListener(this);
		viewPager.setVisibility(View.VISIBLE);
		// A limit of 4 keeps every tab's fragment in memory rather than destroying distant ones.
		viewPager.setOffscreenPageLimit(4);

		// Read before setupPagerTabs, which needs it to pick the tab count and load the first tab.
		testId = getIntent().getStringExtra("test_id");
		// The lists are created before the pager is set up, so the static helpers work once
		// fragments start loading.
		onlineMemberIds = new ArrayList<String>();
		onlineMemberNames = new ArrayList<String>();
		avatarNames = new ArrayList<String>();
		avatarIds = new ArrayList<String>();
		friendIds = new ArrayList<String>();
		friendNames = new ArrayList<String>();
		topperIds = new ArrayList<String>();
		topperNames = new ArrayList<String>();
		setupPagerTabs(viewPager);
		// The adapter is already set, so the tab strip takes its tabs and titles from it.
		tabLayout.setupWithViewPager(viewPager);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuwithhome, menu);
		// Invite Friends is added in code, after the inflated home menu.
		menu.add(Menu.NONE, R.id.invite_friends, Menu.NONE, "Invite Friends");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode is not compared. The one request this activity makes uses 100, and a grant
		// of its single permission opens InviteFriends with the same test_id; a denial does
		// nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startActivity(new Intent(this, InviteFriends.class).putExtra("test_id", testId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static selections are reset when the screen goes away, so the next visit starts empty.
		clearSelections();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		Intent intent;

		switch (id) {
		case android.R.id.home: {

			// Up behaves like the back button.
			onBackPressed();
			break;
		}

		case R.id.invite_friends: {
			// InviteFriends reads the phone's contacts, so the permission is asked for first where the
			// platform needs it; the grant opens it from onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
			else
				startActivity(new Intent(this, InviteFriends.class).putExtra("test_id", testId));
			break;
		}

		case R.id.action_home: {

			// CLEAR_TOP with NEW_TASK goes back to an existing dashboard and closes what is above
			// it, or starts a new one.
			intent = new Intent(this, NewDashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

			break;
		}

		}
		return super.onOptionsItemSelected(item);
	}
}
