package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.WaitingListAdapter;
import com.TalviMex.android.examprep.model.ChallengePlayer;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class ChallengeDrawerFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * drawerLayout and drawerContainer stay null until setUp runs. Most methods check for null,
     * but onOptionsItemSelected uses drawerLayout directly and so needs setUp to have run first.
     */
    WaitingListAdapter drawerAdapter;
    private boolean userLearnedDrawer;
    private boolean fromSavedState;
    private ListView drawerList;
    private View drawerContainer;
    private DrawerLayout drawerLayout;
    /**
     * Starts at 0. onCreate restores it from the bundle under the same key that onSaveInstanceState writes.
     */
    private int selectedPosition = 0;
    Handler handler;
    Runnable pendingRunnable;

    private ActionBar getActionBarSupport() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cz_side_list, container, false);
        drawerList = (ListView) view.findViewById(R.id.cz_side_menu_list);
        drawerList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectItem(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the app name in the action bar.
     */
    private void setupActionBarTitle() {
        ActionBar actionBar = getActionBarSupport();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.app_name);
    }

    private void selectItem(int position) {
        selectedPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // If the key is absent it reads false, so setUp opens the drawer for a user who has not
        // learned it. ChallengeLiveScore reads the same key.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState
                    .getInt("selected_navigation_drawer_position");
            // This flag stops setUp from auto-opening the drawer after a restore, even when the
            // user has not learned it.
            fromSavedState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(selectedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != android.R.id.home) {
            // Every item except home toggles the drawer on the END side, the same edge its shadow
            // is drawn on in setUp. The method returns false whether or not it toggled.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getInstance().logSelectItem("Challenge Drawer Fragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the selection resets to 0 after a restore.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied a layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action bar title is only changed while the drawer is open.
        if (drawerLayout != null && isDrawerOpen()) {
            setupActionBarTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void populateDrawer(ArrayList<ChallengePlayer> list, String our_client_id) {
        try {
            // An empty list leaves any previous adapter on drawerList. A null list throws here and
            // is only printed.
            if (!list.isEmpty()) {
                // The adapter is filled from the given player list.
                drawerAdapter = new WaitingListAdapter(getActivity(), list, our_client_id);
                drawerList.setAdapter(drawerAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Users of this fragment must call this method to set up the navigation
     * drawer interactions.
     *
     * @param fragmentId       The android:id of this fragment in its activity's layout.
     * @param drawerLayout     The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Call this after onCreate, because userLearnedDrawer and fromSavedState are read there. If
        // fragmentId is not found in getActivity()'s views, drawerContainer stays null.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_reverse,
                Gravity.END);

        // Open the drawer if the user has not learned it yet and no state was restored.
        if (!userLearnedDrawer && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerContainer);
        }
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
