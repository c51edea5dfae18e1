/*
 * Presents a finished test's analysis as a five-page, non-swipeable pager driven by a row of
 * option buttons, with a brief, question-wise, section-wise, time-wise and comparative page.
 * onCreate reads the launching intent's extras, builds the fragments with their argument bundles,
 * wires the pager and buttons, and then gates the non-brief buttons on the test's DTflag value in
 * the local test_info table. A button click highlights that button and moves the pager, and the
 * resulting page change tells the matching fragment to load its data. While the activity is
 * started, a "TEST_UPLOADED" broadcast re-runs the gating, so the buttons can unlock without
 * reopening the screen.
 */
package com.TalviMex.android.examprep.analytics;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the option buttons and the retry view, and as the pager's
 * page-change listener, so all navigation goes through onClick and onPageSelected.
 */
public class GeneralAnalysis extends AppCompatActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * These fragment fields are kept after createFragments so onPageSelected can call each page's
     * load method directly instead of looking it up through the adapter.
     */
    BriefAnalysisFragment briefFragment;
    QuestionAnalysisFragment queWiseFragment;
    AnalysisFragment sectionWiseFragment;
    TimeAnalysisFragment timeWiseFragment;
    ComparativeAnalysisFragment comparativeFragment;

    FragmentPagerListAdapter pagerAdapter;

    /**
     * Filled once in onCreate from createFragments and handed to the adapter, so its order is the
     * pager's page order.
     */
    private List<Fragment> fragments = new ArrayList();
    /**
     * Static and reassigned in every onCreate, so it refers to the pager of the most recently
     * created instance of this activity.
     */
    public static NonSwipeableViewPager pager;
    public static String tag = "";
    public static String attemptedJson = "";
    Toolbar toolbar;
    TextView titleView, messageView;
    TextView tryAgainView;
    View networkLayer;
    Button briefButton, queWiseButton, sectionWiseButton,
            timeWiseButton, comparativeButton;
    DatabaseHelper db;

    /**
     * Argument bundle for the question-wise page only. onCreate must create it before
     * createFragments runs, because createFragments writes into it rather than allocating it.
     */
    Bundle tabArgs;

    /**
     * List order fixes the pager positions used by onClick and onPageSelected(int): 0 brief, 1 question-wise, 2
     * section-wise, 3 time-wise, 4 comparative. Reordering here requires changing both switches.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList();

        briefFragment = new BriefAnalysisFragment();
        // One Bundle object carrying test_id, ttakenId and the main category id and name is shared
        // by the brief, section-wise, time-wise and comparative fragments.
        Bundle args1=new Bundle();
        args1.putString("test_id", getIntent().getStringExtra("test_id"));
        args1.putString("ttakenId",getIntent().getStringExtra("ttakenId"));
        args1.putString("main_cat_id",getIntent().getExtras().getString("main_cat_id"));
        args1.putString("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
        briefFragment.setArguments(args1);

        queWiseFragment = new QuestionAnalysisFragment();
        // The question-wise page gets a larger bundle: the same ids plus lang, languageFlag and
        // no_entry_in_database from the intent, and fixed values test_mode 1 and boolFlag false.
        tabArgs.putString("test_id", getIntent().getStringExtra
                ("test_id"));
        tabArgs.putString("ttakenId",getIntent().getStringExtra("ttakenId"));
        tabArgs.putInt("lang",getIntent().getExtras().getInt("lang"));
        tabArgs.putBoolean("languageFlag",getIntent().getExtras().getBoolean("languageFlag"));
        AppUtils.logMessage(AppUtils.LogLevel.e,"Language flag ",getIntent().getExtras().getBoolean("languageFlag")+" lang General "+getIntent().getExtras().getInt("lang"));
        tabArgs.putInt("test_mode", 1);
        tabArgs.putBoolean("boolFlag", false);
        tabArgs.putString("main_cat_id",getIntent().getExtras().getString("main_cat_id"));
        tabArgs.putString("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
        tabArgs.putBoolean("no_entry_in_database",getIntent().getExtras().getBoolean("no_entry_in_database"));
        AppUtils.logMessage(AppUtils.LogLevel.e,"test id","test id= "+getIntent().getStringExtra("test_id")+" ttaken = "+getIntent().getStringExtra("ttakenId"));
        queWiseFragment.setArguments(tabArgs);

        sectionWiseFragment = new AnalysisFragment();
        sectionWiseFragment.setArguments(args1);

        timeWiseFragment = new TimeAnalysisFragment();
        timeWiseFragment.setArguments(args1);

        comparativeFragment = new ComparativeAnalysisFragment();
        comparativeFragment.setArguments(args1);

        // The first four pages are always added. For a test_id containing "gen" the list stops at
        // four, so position 4 does not exist and the comparative button is hidden in onCreate to
        // match.
        fragmentList.add(briefFragment);
        fragmentList.add(queWiseFragment);
        fragmentList.add(sectionWiseFragment);
        fragmentList.add(timeWiseFragment);

        // General tests have no comparative analysis page
        if(!getIntent().getExtras().getString("test_id").contains("gen"))
        fragmentList.add(comparativeFragment);

        return fragmentList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        tabArgs=new Bundle();
        AppUtils.getFilesDirectoryPath(this);
        // The database handle is needed before the countRows check at the end of onCreate and by
        // every later refreshOptionButtons call.
        db= AppUtils.getDatabase(this);

        pager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        LinearLayout pageView=(LinearLayout)findViewById(R.id.general_analysis_page);

        setSupportActionBar(toolbar);
        // If reading test_name or date from the extras throws, the stack trace is printed and the
        // toolbar keeps its default title and subtitle.
        try {
            AppUtils.logMessage(AppUtils.LogLevel.e,"datename","name= "+getIntent().getExtras().getString("test_name")+" date= "+getIntent().getExtras().getString("date"));
            setTitle(getIntent().getExtras().getString("test_name"));
            toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this,
                R.color.title_color));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this,
                R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        networkLayer = findViewById(R.id.network_layer);
        ImageView imageView = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainView = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI, 1);
        titleView = (TextView) networkLayer.findViewById(R.id.title);
        messageView = (TextView) networkLayer.findViewById(R.id.message);
        // The retry view shares onClick with the option buttons. Its id matches no case there, so
        // clicks on it fall through to the default branch.
        tryAgainView.setOnClickListener(this);

        briefButton = (Button) findViewById(R.id.brief_analysis);
        queWiseButton = (Button) findViewById(R.id.que_wise);
        sectionWiseButton = (Button) findViewById(R.id.section_wise);
        timeWiseButton = (Button) findViewById(R.id.time_wise);
        comparativeButton = (Button) findViewById(R.id.comparative_btn);

        // Uses the same "gen" test as createFragments so that the hidden comparative button and
        // the missing fifth page stay in step.
        if(getIntent().getExtras().getString("test_id").contains("gen"))
            comparativeButton.setVisibility(View.GONE);

        // Only the button is hidden when show_sectional_analysis is false. The section-wise
        // fragment is still page 2, so the other positions do not shift.
        if(getIntent().getExtras().getBoolean("show_sectional_analysis"))
            sectionWiseButton.setVisibility(View.VISIBLE);
        else
            sectionWiseButton.setVisibility(View.GONE);

        // FragmentPagerListAdapter is given the activity's own fragment list, so the pages it
        // returns are the same objects that onPageSelected calls.
        fragments.addAll(createFragments());
        pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // A limit of 5 keeps every page alive, so the fragment fields stay attached when onPageSelected(int)
        // asks them to load.
        pager.setOffscreenPageLimit(5);
        new ProgressDialog(this);
        briefButton.setOnClickListener(this);
        queWiseButton.setOnClickListener(this);
        sectionWiseButton.setOnClickListener(this);
        timeWiseButton.setOnClickListener(this);
        comparativeButton.setOnClickListener(this);

        // The listener is attached after this call, so selecting page 0 here does not trigger
        // onPageSelected, and the brief page is not asked to load by this activity at start.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);

        // Counts test_info rows for this test and the user id stored in preferences. With zero
        // rows the buttons keep their layout defaults until a TEST_UPLOADED broadcast arrives.
        int result=db.countRows("test_info","test_id= "+quoted(getIntent().getStringExtra
                ("test_id"))+" AND user_id= "+quoted(PrefsHelper.getString(this,"user_id")));
        if(result>0){
            refreshOptionButtons();
        }
    }

    // Enables the analysis options only once the test data has been uploaded
    public void refreshOptionButtons(){
        // Reads DTflag from the first matching test_info row. A missing row gives null, which
        // falls into the disabled branch below.
        String result=db.getFirstValue("test_info","DTflag","test_id= "+quoted(getIntent()
                .getStringExtra
                        ("test_id"))+" AND user_id= "+quoted(PrefsHelper.getString(this,"user_id")));

        AppUtils.logMessage(AppUtils.LogLevel.e,"datauploaded","data= "+result);
        // The comparison ignores case. For example "Y" enables the options, while "N", "n" or null
        // disables them.
        if(result!=null && !result.equalsIgnoreCase("N")){
            briefButton.setClickable(true);
            queWiseButton.setEnabled(true);
            comparativeButton.setEnabled(true);
            sectionWiseButton.setEnabled(true);
            timeWiseButton.setEnabled(true);

            comparativeButton.setBackgroundResource
                    (R.drawable.analysis_option_selected);
            timeWiseButton.setBackgroundResource
                    (R.drawable.analysis_option_selected);
            sectionWiseButton.setBackgroundResource
                    (R.drawable.analysis_option_selected);
            queWiseButton.setBackgroundResource
                    (R.drawable.analysis_option_selected);

            queWiseButton.setTextColor(Color.parseColor("#0086c5"));
            timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
            sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
            comparativeButton.setTextColor(Color.parseColor("#0086c5"));
        }else{
            // Disabling covers only the four non-brief buttons. The brief button is made
            // non-clickable instead, and its background and text colour are left unchanged.
            queWiseButton.setEnabled(false);
            comparativeButton.setEnabled(false);
            sectionWiseButton.setEnabled(false);
            timeWiseButton.setEnabled(false);

            comparativeButton.setBackgroundResource
                    (R.drawable.analysis_btn_disabled);
            timeWiseButton.setBackgroundResource
                    (R.drawable.analysis_btn_disabled);
            sectionWiseButton.setBackgroundResource
                    (R.drawable.analysis_btn_disabled);
            queWiseButton.setBackgroundResource
                    (R.drawable.analysis_btn_disabled);

            comparativeButton.setTextColor(Color.parseColor("#BEBBBA"));
            queWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
            sectionWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
            timeWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
            briefButton.setClickable(false);
        }
    }

    /**
     * Wraps the value in single quotes and doubles any embedded quote, so O'Brien becomes
     * 'O''Brien'. String.valueOf turns a null value into the text null, so the result is the
     * quoted literal 'null', not SQL NULL.
     */
    private static String quoted(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // Adds the menu that provides the action_home item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves like back, followed by a
            // slide-right transition.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                Intent home = new Intent(this, NewDashboard.class);
                // CLEAR_TOP finishes the activities above an existing dashboard in the task, so
                // returning home leaves this analysis screen off the back stack.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            default:
                break;
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    // Loads the data of the page that was selected
    @Override
    public void onPageSelected(int position) {
        // Positions follow the list built in createFragments. The page-limit setting in onCreate
        // keeps every fragment alive, so these calls reach fragments that are already attached.
        switch (position) {
            case 0:
                briefFragment.loadData();
                break;

            case 1:
                queWiseFragment.loadTestJson();
                break;

            case 2:
                sectionWiseFragment.loadAnalysis();
                break;

            case 3:
                timeWiseFragment.loadTimeAnalysis();
                break;

            // Only reachable when the comparative page was added, because the button that selects
            // position 4 is hidden for "gen" tests.
            case 4:
                comparativeFragment.loadFriendsComparison();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    /**
     * Puts every option button back to the unselected background and the enabled text colour. This
     * overrides the disabled look set by refreshOptionButtons, so it should only run from a click
     * on an already usable button.
     */
    @SuppressLint("NewApi")
    private void resetOptionButtons() {
        comparativeButton.setBackgroundResource
                (R.drawable.analysis_option_selected);
        timeWiseButton.setBackgroundResource
                (R.drawable.analysis_option_selected);
        briefButton.setBackgroundResource
                (R.drawable.analysis_option_selected);
        sectionWiseButton.setBackgroundResource
                (R.drawable.analysis_option_selected);
        queWiseButton.setBackgroundResource
                (R.drawable.analysis_option_selected);

        briefButton.setTextColor(Color.parseColor("#0086c5"));
        queWiseButton.setTextColor(Color.parseColor("#0086c5"));
        timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
        sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
        comparativeButton.setTextColor(Color.parseColor("#0086c5"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Each case first clears every highlight, then marks the clicked button, and only then
        // moves the pager. The page move is what triggers the data load in onPageSelected.
        switch (v.getId()) {
            case R.id.brief_analysis:
                resetOptionButtons();
                briefButton.setBackgroundResource
                        (R.drawable.pack_selected_btn_states);
                briefButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(0);
                break;

            case R.id.que_wise:
                resetOptionButtons();
                queWiseButton.setBackgroundResource
                        (R.drawable.pack_selected_btn_states);
                queWiseButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(1);
                break;

            case R.id.section_wise:
                resetOptionButtons();
                sectionWiseButton.setBackgroundResource
                        (R.drawable.pack_selected_btn_states);
                sectionWiseButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(2);
                break;

            case R.id.time_wise:
                resetOptionButtons();
                timeWiseButton.setBackgroundResource
                        (R.drawable.pack_selected_btn_states);
                timeWiseButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(3);
                break;

            case R.id.comparative_btn:
                resetOptionButtons();
                comparativeButton.setBackgroundResource
                        (R.drawable.pack_selected_btn_states);
                comparativeButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(4);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and this catch absorbs that case.
        try {
            // Pairs with the registration in onStart, so the receiver is only active between
            // onStart and onStop.
            unregisterReceiver(uploadReceiver);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Registered on every start so that an upload finishing while the screen is visible
        // updates the option buttons at once.
        super.onStart();
        registerReceiver(uploadReceiver, new IntentFilter
                ("TEST_UPLOADED"));
    }

    /**
     * Created at field initialisation, so it exists before the first onStart registers it.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage(AppUtils.LogLevel.e,"broadcast received","received....");
            // The action is checked again even though the filter already limits delivery to
            // TEST_UPLOADED. A match re-reads DTflag and re-applies the enabled or disabled state.
            if(intent.getAction().equals("TEST_UPLOADED")) {
                refreshOptionButtons();
            }
        }
    };
}
