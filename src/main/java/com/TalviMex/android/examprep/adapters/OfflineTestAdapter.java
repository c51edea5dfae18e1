/*
 * Lists tests saved for offline use, each with a Start or Resume button. On bind it reads the
 * current user's saved language for the test from resume_test; a null or "na" value shows Start,
 * anything else shows Resume, and a StartTestClickListener is attached for that row. That listener
 * may ask for a language and then calls startTest, which waits two seconds and opens either the
 * test screen to resume or the test info screen to start. The languageDialog field lets the dialog
 * button listeners close the dialog that StartTestClickListener opened.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.OfflineTest;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfflineTestAdapter extends RecyclerView.Adapter<OfflineTestAdapter.OfflineTestViewHolder> {

    /**
     * The caller's list is kept as given, not copied; click listeners index into it by the
     * position they were made with.
     */
    ArrayList<OfflineTest> tests;
    Context context;
    DatabaseHelper db;
    /**
     * Replaced by StartTestClickListener each time it builds the language dialog, and closed by
     * the dialog's button listeners.
     */
    AlertDialog languageDialog;
    /**
     * Both fields are shared by all rows. selectedLanguage holds the value from the most recently
     * bound row, and the StartTestClickListener made for that row keeps it.
     */
    String selectedLanguage = "";
    boolean buttonEnabled = true;

    public OfflineTestAdapter(Context context, ArrayList<OfflineTest> tests) {
        this.tests = tests;
        this.context = context;

        db = AppUtils.getDatabase(context);
    }

    @Override
    public void onBindViewHolder(OfflineTestViewHolder holder, int position) {
        AppUtils.logMessage(AppUtils.LogLevel.e,"testname", "name= "+tests.get(position).getTestName() );

        holder.testName.setText(tests.get(position).getTestName());
        holder.testDetail.setText(tests.get(position).getQuestionCount()+" Ques | "+tests.get(position).getDurationText());
        holder.resumePaper.setFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);

        // test_id is matched with like against the quoted id and user_id exactly; a null result
        // becomes "na" on the next lines.
        selectedLanguage = db.getFirstValue("resume_test", "language","test_id like "+sqlLiteral(tests.get(position).getTestId())+" AND user_id = "+ sqlLiteral(PrefsHelper.getString(context,"user_id")));
        if (selectedLanguage == null) {
            selectedLanguage = "na";
        }

        // Any case of "na" means no saved language and shows "Start"; any other value, such as
        // "english", shows "Resume".
        if(selectedLanguage.equalsIgnoreCase("na")) {
            holder.resumeButton.setText("Start");
        } else {
            holder.resumeButton.setText("Resume");
        }


        // A new listener on every bind, so it keeps this position and the language read just
        // above.
        holder.resumeButton.setOnClickListener(new StartTestClickListener(this,holder,position));
    }

    @Override
    public OfflineTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.offline_tests_row, parent, false);
        OfflineTestViewHolder testViewHolder = new OfflineTestViewHolder(itemView);

        return testViewHolder;
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * Escapes and quotes a value as an SQL string literal; a null becomes the text null, so it is
     * sent as 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public class OfflineTestViewHolder extends RecyclerView.ViewHolder {

        TextView testName;
        TextView testDetail;
        Button resumeButton;
        CustomTextviews resumePaper;

        public OfflineTestViewHolder(View itemView) {
            super(itemView);

            testName = (TextView) itemView.findViewById(R.id.test_name);
            resumeButton = (Button) itemView.findViewById(R.id.resume_btn);
            resumePaper = (CustomTextviews) itemView.findViewById(R.id.resumePaper);
            testName = (TextView) itemView.findViewById(R.id.test_name);
            testDetail = (TextView) itemView.findViewById(R.id.test_detail);
        }
    }

    /**
     * Only the exact button text "Resume" opens the test screen with the full resume extras; any
     * other text, such as "Start", opens the test info screen with just the id, mock flag and
     * language.
     */
    final void startTest(boolean languageFlag, String testId, int isMock, int language, String ttakenId, String testName, String buttonText) {

        // new Handler() binds to the calling thread's looper, so this has to be called from a
        // thread with one, as click handlers are.
        Handler handler = new Handler();

        // The intent is built and launched 2000 ms after the call, not at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if(buttonText.equals("Resume")) {
                    intent = new Intent(context, TestPlatform.class);
                    intent.putExtra("btn", "Resume");
                    intent.putExtra("test_id", testId);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "OfflineTestAdapter ", "Constants.TEST_ID " + testId);
                    intent.putExtra("boolFlag", true);
                    intent.putExtra("no_entry_in_database", false);
                    intent.putExtra("isMock", isMock);
                    intent.putExtra("lang", language);
                    intent.putExtra("languageFlag", languageFlag);
                    intent.putExtra("testattempted", "");
                    intent.putExtra("ttakenId", ttakenId);
                    intent.putExtra("test_name", testName);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "ttaken in test info", "ttaken= "+ttakenId);
                    // Today's date as a short month name, two-digit day, a comma and a four-digit
                    // year, in the default locale.
                    intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));

                } else {
                    intent = new Intent(context, TestInfo.class);
                    intent.putExtra("btn", "Start");
                    intent.putExtra("test_id", testId);
                    intent.putExtra("isMock", isMock);
                    intent.putExtra("lang", language);
                }

                context.startActivity(intent);
            }
        }, 2000);

    }
}
