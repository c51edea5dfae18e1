/*
 * Handles a tap on an offline test row's Start or Resume button. It flips that row's button
 * between enabled and disabled, looks up the user's ttakenId for the test, and then either starts
 * the test at once or, for a language type 2 test with no saved language, shows a non-cancelable
 * language dialog. The dialog is stored on the adapter so its close, English and Hindi listeners
 * can dismiss it, and those listeners read the test position, row holder and adapter back through
 * this listener's fields.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

class StartTestClickListener implements View.OnClickListener {
    final OfflineTestAdapter adapter;
    final OfflineTestAdapter.OfflineTestViewHolder holder;
    /**
     * Position at bind time, used to index adapter.tests when clicked.
     */
    final int position;
    // The saved language of this row, read by the adapter just before it made this listener.
    final String selectedLanguage;

    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    StartTestClickListener(OfflineTestAdapter adapter, OfflineTestAdapter.OfflineTestViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.selectedLanguage = adapter.selectedLanguage;
    }

    @Override
    public void onClick(View v) {
        // The decision follows this row's own button state. setEnabled changes
        // only this row's button.
        if (holder.resumeButton.isEnabled()) {
            adapter.buttonEnabled = false;
            holder.resumeButton.setEnabled(false);
        } else {
            adapter.buttonEnabled = true;
            holder.resumeButton.setEnabled(true);
        }
        // The same ttakenId is passed on unchanged to startTest or to the English and Hindi
        // listeners.
        String ttakenId = adapter.db.getFirstValue("ttaken_table", "ttakenId", "user_id = "+ sqlLiteral(PrefsHelper.getString(adapter.context,"user_id"))+" AND test_id = " + sqlLiteral(adapter.tests.get(position).getTestId()));

        // Only language type 2 offers a language choice; any other type starts with the English
        // flag true.
        if (adapter.tests.get(position).getLanguageType() == 2) {

            // This checks the saved language of this row, taken when the row was bound.
            if (selectedLanguage.equalsIgnoreCase("na")) {

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.context);
                LayoutInflater adbInflater = ((Activity)adapter.context).getLayoutInflater();
                View eulaLayout = adbInflater.inflate(R.layout.language_dialog, null);
                final TextView crossIcon = ((CustomTextviews) eulaLayout.findViewById(R.id.cross_icon));
                crossIcon.setTypeface(AppUtils.loadTypeface(adapter.context, AppUtils.FontType.ICON_FONT));
                final Button english = ((Button) eulaLayout.findViewById(R.id.english));
                final Button hindi = ((Button) eulaLayout.findViewById(R.id.hindi));

                alertDialog.setView(eulaLayout);
                adapter.languageDialog = alertDialog.create();
                // Back and outside taps cannot close the dialog, so it closes only through the
                // cross icon or a language button.
                adapter.languageDialog.setCancelable(false);
                adapter.languageDialog.setCanceledOnTouchOutside(false);

                crossIcon.setOnClickListener(new DismissDialogListener(this));

                english.setOnClickListener(new EnglishClickListener(this,ttakenId));

                hindi.setOnClickListener(new HindiClickListener(this,ttakenId));

                adapter.languageDialog.show();
            } else {

                // A saved value of "english" in any case passes true; any other saved value, such
                // as "hindi", passes false.
                adapter.startTest(selectedLanguage.equalsIgnoreCase("english")?true:false,
                        adapter.tests.get(position).getTestId(), adapter.tests.get(position).getIsMock(),
                        adapter.tests.get(position).getLanguageType(), ttakenId,adapter.tests.get(position).getTestName(),
                        holder.resumeButton.getText().toString());
            }
        } else {

            adapter.startTest(true, adapter.tests.get(position).getTestId(), adapter.tests.get(position).getIsMock(),
                    adapter.tests.get(position).getLanguageType(), ttakenId,adapter.tests.get(position).getTestName(),
                    holder.resumeButton.getText().toString());
        }
    }
}
