/*
 * Shows the signed-in user's pending tests from the local database in a list, with resumable tests
 * first and then tests that are stored but not started. onCreate sets up the views, shows a
 * loading indicator, records the entry time and fetches the database. onResume then calls
 * loadTests, so the list is rebuilt each time the screen returns to the foreground. loadTests
 * fills the shared tests list, hands it to a new OfflineTestAdapter and dismisses the loader. When
 * neither source has a row, it shows an empty message instead.
 */
package com.TalviMex.android.examprep.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.OfflineTestAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.OfflineTest;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;

public class MyOfflineTests extends AppCompatActivity
{

    Toolbar toolbar;
    RecyclerView testList;
    DatabaseHelper database;
    /**
     * The same list object is passed to each new adapter, and loadTests clears and refills it in
     * place.
     */
    ArrayList<OfflineTest> tests = new ArrayList<>();
    CustomTextviews emptyText;

    @Override
    public void onBackPressed() {
        loadTests();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_list);

        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setVisibility(View.VISIBLE);

        getSupportActionBar().setTitle("Pending Tests");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        testList = (RecyclerView) findViewById(R.id.common_list);

        // The loader is dismissed at the end of loadTests, in both branches, which first runs from
        // onResume right after onCreate.
        AppUtils.showLoadingSimple(this, "Loding...", false);

        // Stores the current time in milliseconds, as returned by Date.getTime(), under the
        // "entered_date" preference.
        PrefsHelper.putLong(this, "entered_date", new Date().getTime());

        AppUtils.logMessage(AppUtils.LogLevel.e, "dashboard", "new time= "+new Date().getTime());

        emptyText = (CustomTextviews) findViewById(R.id.no_item_text);

        // This must be assigned here, because onResume calls loadTests and loadTests queries the
        // database straight away.
        database = AppUtils.getDatabase(this);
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

        switch (id) {
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                // With CLEAR_TOP, if a dashboard is already in the task, the activities above it
                // are finished instead of a new dashboard being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
            // The up arrow rebuilds the list and then goes back; onBackPressed itself calls
            // loadTests again before finishing.
            case android.R.id.home:
                loadTests();

                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadTests clears the list as well, so it always starts empty.
        tests.clear();
        loadTests();
    }

    /**
     * Builds the list in two passes, each limited by the "user_id" preference. The first pass adds
     * resume_test entries, and the second adds test_json entries with test_started = 0 whose id is
     * not already listed. Each test's details are read from test_json one column at a time. For
     * example, resumable ids A and B plus unstarted ids b and C give the list A, B, C.
     */
    private void loadTests()
    {
        if(tests != null) {
            tests.clear();
        }
        // These counts only decide between the list and the empty state; the loops below run over
        // the id arrays that the queries return.
        int resumeCheck =database.countRows("resume_test", "user_id = '"+PrefsHelper.getString(this, "user_id")+"'");
        int offline =database.countRows("test_json", "user_id = '"+PrefsHelper.getString(this, "user_id")+"' AND test_started = 0");

        AppUtils.logMessage(AppUtils.LogLevel.e, "offline1", "offline= "+offline+" resumeCheck= "+resumeCheck);

        // If neither count is positive, the else branch hides the list and shows the empty text.
        if(resumeCheck > 0 || offline > 0) {
            if(resumeCheck > 0) {

                AppUtils.logMessage(AppUtils.LogLevel.e, "resumeCheck ", "resumeCheck= "+resumeCheck);

                String[] testIds = database.queryStrings(true, "resume_test", "test_id", "user_id = '" + PrefsHelper.getString(getApplicationContext(), "user_id") + "'", "id");

                AppUtils.logMessage(AppUtils.LogLevel.e, "testIds ", "testIds= "+testIds.length);

                for (int i = 0; i < testIds.length; i++) {

                    OfflineTest test = new OfflineTest();
                    // Each field takes its own query, keyed by both the test id and the user, and
                    // may come back null.
                    String ismock = database.getFirstValue("test_json", "isMock", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String lang = database.getFirstValue("test_json", "language", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String name = database.getFirstValue("test_json", "test_name", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String ques = database.getFirstValue("test_json", "totalquestions", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String time = database.getFirstValue("test_json", "time", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");

                    AppUtils.logMessage(AppUtils.LogLevel.e, "vals", "ismock= " + ismock + " lang= " + lang + " testname= " + name + " ques= " + ques +" testIds= "+testIds[i]);

                    // A missing value or the stored text "null" becomes 0. Any other value goes to
                    // Integer.valueOf, which throws NumberFormatException on text that is not
                    // numeric.
                    if (ismock == null || ismock.equals("null")) {
                        ismock = "0";

                        test.setIsMock(Integer.valueOf(ismock));
                    }
                    else{
                        test.setIsMock(Integer.valueOf(ismock));
                    }

                    if (lang == null || lang.equals("null")) {
                        lang = "0";

                        test.setLanguage(Integer.valueOf(lang));
                    }
                    else{
                        test.setLanguage(Integer.valueOf(lang));
                    }

                    test.setTime(time);
                    test.setTestId(testIds[i]);
                    test.setTestName(name);
                    test.setTotalQuestions(ques);

                    // A test whose id is null is built but never added.
                    if(testIds[i] != null)
                    {
                        tests.add(test);
                    }
                }
            }

            if (offline > 0) {

                AppUtils.logMessage(AppUtils.LogLevel.e, "offline", "offline= "+offline);

                String[] testIds = database.queryStrings(true, "test_json", "test_id", "user_id = '" + PrefsHelper.getString(getApplicationContext(), "user_id") + "' AND test_started= 0", "id");

                AppUtils.logMessage(AppUtils.LogLevel.e, "testidz", "testidz= "+testIds.length);

                for (int i = 0; i < testIds.length; i++) {

                    OfflineTest test = new OfflineTest();
                    String ismock = database.getFirstValue("test_json", "isMock", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String lang = database.getFirstValue("test_json", "language", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String name = database.getFirstValue("test_json", "test_name", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String ques = database.getFirstValue("test_json", "totalquestions", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");
                    String time = database.getFirstValue("test_json", "time", "test_id= '" + testIds[i] + "' AND user_id = '" + PrefsHelper.getString(this, "user_id") + "'");

                    AppUtils.logMessage(AppUtils.LogLevel.e, "vals", "ismock= " + ismock + " lang= " + lang + " testname= " + name + " ques= " + ques);

                    // A missing value or the stored text "null" becomes 0, as for resumable rows.
                    test.setIsMock(Integer.valueOf(ismock == null || ismock.equals("null") ? "0" : ismock));

                    test.setLanguage(Integer.valueOf(lang == null || lang.equals("null") ? "0" : lang));

                    test.setTime(time);
                    test.setTestId(testIds[i]);
                    test.setTestName(name);
                    test.setTotalQuestions(ques);
                    // skip tests already listed as resumable
                    boolean exists = false;
                    // The scan is linear over what is already listed and ignores case, so an
                    // unstarted test that also has a resume entry appears once.
                    for (int j = 0; j < tests.size(); j++) {
                        if (tests.get(j).getTestId().equalsIgnoreCase(testIds[i])) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        tests.add(test);
                    }
                }
            }

            // A new adapter is created on every load, with the same tests list.
            OfflineTestAdapter oAdapter = new OfflineTestAdapter(this, tests);
            testList.setAdapter(oAdapter);
            AppUtils.dismissProgress();
            testList.setLayoutManager(new LinearLayoutManager(this));
            // The count check adds the divider only once, so repeated loads on each resume don't
            // stack extra dividers.
            if (testList.getItemDecorationCount() == 0) {
                testList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
            }
            testList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        else
        {
            AppUtils.dismissProgress();
            emptyText.setText("No test to resume now");
            emptyText.setVisibility(View.VISIBLE);
            testList.setVisibility(View.GONE);
        }
    }
}
