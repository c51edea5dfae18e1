package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.util.AppUtils;

public class ChallengeLiveScore extends Fragment implements ResultCallback {
    private boolean fromSavedState;
    private boolean userLearnedDrawer;
    public ListView listView;
    private DrawerLayout drawerLayout;
    private View fragmentContainer;
    private int selectedPosition = 0;

    private ActionBar getActionBarSupport() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cz_side_list, container, false);
        listView = (ListView) view.findViewById(R.id.cz_side_menu_list);
        // Applies the current selectedPosition to the newly inflated list, because selectItem
        // skips the list while listView is null.
        listView.setItemChecked(selectedPosition, true);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the challenge zone title in the action bar.
     */
    private void setupActionBarTitle() {
        ActionBar actionBar = getActionBarSupport();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Challenge Zone");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        TCY.getInstance().logSelectItem("Challenge Live Score");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the selection resets to 0 after a restore.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated
        // awareness of the drawer.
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
    public void onResult(String jsonReponse, AppUtils.ApiRequestType requestType) {
        switch (requestType) {
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (drawerLayout != null && isDrawerOpen()) {
            setupActionBarTitle();
        }
        // This item is added each time the menu is built. It has a title only, so its item id is
        // Menu.NONE.
        MenuItem item = menu.add("Opponent List");
        item.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.opponent_list));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Users of this fragment must call this method to set up the navigation
     * drawer interactions.
     *
     * @param fragmentId       The android:id of this fragment in its activity's layout.
     * @param drawerLayout     The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Call this after onCreate, because userLearnedDrawer and fromSavedState are read there. Until
        // it runs, drawerLayout and fragmentContainer are null.
        fragmentContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_reverse,
                Gravity.END);

        // Open the drawer if the user has not learned it yet and no state was restored.
        if (!userLearnedDrawer && !fromSavedState) {
            this.drawerLayout.openDrawer(fragmentContainer);
        }
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * called externaly to open and close drawer
     */
    public void toggleDrawer() {
        // Needs setUp to have run. Without a layout, isDrawerOpen returns false, and the else
        // branch then uses drawerLayout directly.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(fragmentContainer);
        } else {
            drawerLayout.openDrawer(fragmentContainer);
        }
    }

    // Highlights the selected menu item and closes the drawer.
    private void selectItem(int position) {
        selectedPosition = position;
        if (listView != null) {
            listView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainer);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied a layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainer);
    }

}
