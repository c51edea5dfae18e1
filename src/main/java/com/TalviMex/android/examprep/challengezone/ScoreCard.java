/*
 * Shows a challenge test's score card as two pages in a pager that cannot be swiped: a score
 * summary and a question-wise analysis, switched with two buttons. onCreate builds both fragments
 * from the launching intent's extras and gives them to the pager adapter. It then loads the first
 * page directly. After that, page changes call the matching fragment's loader. The static
 * testAttempted value is copied into the analysis page's arguments when the fragments are built.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.Intent;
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
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.FragmentListPagerAdapter;
import com.TalviMex.android.examprep.customviews.NonSwipeableViewPager;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ScoreCard extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    FragmentListPagerAdapter pagerAdapter;
    NonSwipeableViewPager analysisPager;
    Button queWiseButton, scoreAnalysisButton;
    com.TalviMex.android.examprep.challengezone.fragments.ScoreCardFragment scoreAnalysisFragment;
    com.TalviMex.android.examprep.analytics.QuestionAnalysisFragment analyticsFragment;
    Bundle analyticsArgs;
    private List<Fragment> fragments = new ArrayList<>();
    Toolbar toolbar;
    /**
     * Static, so the value held when createFragments runs is the one passed to the analysis page,
     * and it is shared by every instance of this activity. It is empty unless assigned.
     */
    public static String testAttempted = "";

    /**
     * Builds the list in a fixed order: index 0 is the score fragment and index 1 is the analysis
     * fragment. setCurrentItem in onClick and the cases in onPageSelected rely on these indexes.
     * It reads the intent's extras bundle directly, so it expects that bundle to be present.
     */
    private List<Fragment> createFragments()
    {
        List<Fragment> fragments = new ArrayList<>();
        scoreAnalysisFragment = new com.TalviMex.android.examprep.challengezone.fragments.ScoreCardFragment();
        Bundle abc = new Bundle();
        abc.putString("test_id", getIntent().getStringExtra("test_id"));
        abc.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        abc.putString("challenge_id", getIntent().getStringExtra("challenge_id"));
        abc.putString("test_name", getIntent().getStringExtra("test_name"));
        abc.putBoolean("no_entry_in_database",
                getIntent().getExtras().getBoolean("no_entry_in_database"));
        abc.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        abc.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

        scoreAnalysisFragment.setArguments(abc);

        // analyticsArgs is the field created in onCreate before this method runs. Unlike the score
        // fragment's local bundle, it must already exist here.
        analyticsFragment = new com.TalviMex.android.examprep.analytics.QuestionAnalysisFragment();
        analyticsArgs.putString("test_id", getIntent().getStringExtra("test_id"));
        analyticsArgs.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        // The analysis page gets fixed values for test_mode and boolFlag rather than values taken
        // from the intent.
        analyticsArgs.putInt("test_mode", 1);
        analyticsArgs.putBoolean("boolFlag", false);
        analyticsArgs.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        analyticsArgs.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        analyticsArgs.putBoolean("no_entry_in_database",
                getIntent().getExtras().getBoolean("no_entry_in_database"));
        AppUtils.logMessage(AppUtils.LogLevel.e, "testattempted", "testattempted= " + testAttempted);
        analyticsArgs.putString("testattempted", testAttempted);
        analyticsFragment.setArguments(analyticsArgs);

        fragments.add(scoreAnalysisFragment);
        fragments.add(analyticsFragment);

        return fragments;
    }

    /**
     * Gives both buttons the same background and blue text, so onClick can then restyle only the
     * tapped one.
     */
    private void resetTabButtons()
    {
        scoreAnalysisButton.setBackgroundResource(R.drawable.analysis_option_selected);
        queWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
        scoreAnalysisButton.setTextColor(Color.parseColor("#0086c5"));
        queWiseButton.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Loads data for whichever page became current. Only positions 0 and 1 exist, matching the
        // list order from createFragments.
        switch (position) {
            case 0:
                scoreAnalysisFragment.readArguments();
                break;
            case 1:
                analyticsFragment.loadTestJson();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch restyles the buttons and then moves the pager. The move reaches
        // onPageSelected and its data load only when the target page differs from the current one.
        switch (v.getId())
        {
            case R.id.score_analysis:
                resetTabButtons();
                scoreAnalysisButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                scoreAnalysisButton.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);
                break;
            case R.id.que_wise:
                resetTabButtons();
                queWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                queWiseButton.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_score_card);
        // Must be created before createFragments is called below, because that method writes into
        // this bundle.
        analyticsArgs = new Bundle();
        AppUtils.getFilesDirectoryPath(this);
        AppUtils.getDatabase(this);

        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);

        LinearLayout llGeneralAnalysisPage = (LinearLayout) findViewById(R.id.general_analysis_page);

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this,
                R.color.title_color));

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any exception while reading the title or date is only printed. The toolbar then keeps
        // its default title and no subtitle.
        try {
            AppUtils.logMessage(AppUtils.LogLevel.e, "datename",  "name= " +
                    getIntent().getExtras().getString("test_name") + " date= " +
                    getIntent().getExtras().getString("date"));
            setTitle(getIntent().getExtras().getString("test_name"));
            toolbar.setSubtitle(getIntent().getExtras().getString("date"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the title color again after setTitle. This leaves it matching the subtitle color
        // already set.
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        scoreAnalysisButton = (Button) findViewById(R.id.score_analysis);
        queWiseButton = (Button) findViewById(R.id.que_wise);

        // The field list holds the same two fragments the adapter serves. The fields
        // scoreAnalysisFragment and analyticsFragment point at the same objects.
        fragments.addAll(createFragments());
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(pagerAdapter);
        scoreAnalysisButton.setOnClickListener(this);
        queWiseButton.setOnClickListener(this);
        ((com.TalviMex.android.examprep.challengezone.fragments.ScoreCardFragment) pagerAdapter.getItem(0)).readArguments();

        // Registered only after the first page has been loaded directly above, so page 0's
        // readArguments is not left waiting for a page-change callback.
        analysisPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Adds the home action, which onOptionsItemSelected handles by returning to the dashboard.
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home:
                Intent dashBoardIntent = new Intent(ScoreCard.this,
                        NewDashboard.class);
                // CLEAR_TOP brings an existing dashboard forward and finishes the activities above
                // it in the task, this one included. Back from the dashboard therefore does not
                // return here.
                dashBoardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dashBoardIntent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            // The toolbar's Up arrow behaves like the back key rather than opening a parent
            // screen.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }
}
