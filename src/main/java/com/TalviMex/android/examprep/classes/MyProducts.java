/*
 * Shows two fragments in a pager that can't be swiped: owned products at index 0 and pending
 * orders at index 1. Two buttons act as tabs that restyle themselves and switch pages. Every page
 * selection, and every onRestart, calls the matching fragment's refresh method. The pager is also
 * kept in a static field for other code to reach, and onDestroy clears that field only if it still
 * points at this activity's pager.
 */
package com.TalviMex.android.examprep.classes;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.TalviMex.android.examprep.adapters.FragmentListPagerAdapter;
import com.TalviMex.android.examprep.customviews.NonSwipeableViewPager;
import com.TalviMex.android.examprep.fragments.MyProductsFragment;
import com.TalviMex.android.examprep.fragments.PendingOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyProducts extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    Button myProductsButton, pendingOrdersButton;
    /**
     * Static, and reassigned in each onCreate, so it refers to the view pager of the most
     * recently created MyProducts until that activity is destroyed.
     */
    public static NonSwipeableViewPager viewPager;
    Toolbar toolbar;
    MyProductsFragment myProductsFragment;
    PendingOrderFragment pendingOrdersFragment;
    FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Starts at 0 and is updated in onPageSelected(int), so onRestart refreshes whichever page was last
     * selected.
     */
    int currentPage;

    /**
     * The order here sets the page indices that refreshPage and onClick rely on: products at 0 and
     * pending orders at 1.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();

        myProductsFragment = new MyProductsFragment();
        pendingOrdersFragment = new PendingOrderFragment();

        fragments.add(myProductsFragment);
        fragments.add(pendingOrdersFragment);

        return fragments;
    }


    /**
     * Puts both buttons back to the unselected look before onClick highlights one of them.
     */
    private void resetTabStyles()
    {
        myProductsButton.setBackgroundResource(R.drawable.analysis_option_selected);
        pendingOrdersButton.setBackgroundResource(R.drawable.analysis_option_selected);

        myProductsButton.setTextColor(Color.parseColor("#0086c5"));
        pendingOrdersButton.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * Only positions 0 and 1 do anything. The fragments must already exist, which createFragments
     * in onCreate ensures.
     */
    private void refreshPage(int pos)
    {
        switch (pos)
        {
            case 0:
                myProductsFragment.fetchProducts();
                break;
            case 1:
                pendingOrdersFragment.loadPendingOrders();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // The page is recorded before refreshing, so a later onRestart reloads the same page.
        // ViewPager reports a selection only when the page changes, so pressing the current tab's
        // button does not refresh it.
        currentPage = i;
        refreshPage(i);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshPage(currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pager is compared by identity so that a newer MyProducts instance, which has already
        // replaced the static field, keeps its own pager.
        if (viewPager == findViewById(R.id.analysisPager)) {
            viewPager = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, and any other view is ignored.
        if(v.getId() == myProductsButton.getId())
        {
            resetTabStyles();
            myProductsButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
            myProductsButton.setTextColor(0xFFFFFFFF);
            viewPager.setCurrentItem(0);
        }
        else if(v.getId() == pendingOrdersButton.getId())
        {
            resetTabStyles();
            pendingOrdersButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
            pendingOrdersButton.setTextColor(0xFFFFFFFF);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_products);
        // This must be set before setAdapter and addOnPageChangeListener below, and before any
        // button click uses the static field.
        viewPager = findViewById(R.id.analysisPager);

        toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);

        LinearLayout generalAnalysisPage = (LinearLayout) findViewById(R.id.general_analysis_page);

        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("My Products");

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        pendingOrdersButton = findViewById(R.id.pending_orders);
        pendingOrdersButton.setOnClickListener(this);
        myProductsButton = findViewById(R.id.my_products);
        myProductsButton.setOnClickListener(this);


        // The fragment list is filled once in each onCreate, and the adapter is built from it.
        fragments.addAll(createFragments());

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),fragments);


        viewPager.setAdapter(pagerAdapter);

        pagerAdapter.getItem(0);

        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow and the home menu item both just go back, unlike MyOfflineTests, which
        // opens the dashboard for the home item.
        if (id == android.R.id.home || id == R.id.action_home) {
            onBackPressed();
            // onBackPressed above has already set this slide transition once.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        return super.onOptionsItemSelected(item);
    }
}
