/*
 * Handles the Hindi choice in the language dialog. It closes the dialog, sets test_started to 1 in
 * test_json for the current user and test, then asks the adapter to start the test with the
 * language flag false. The test comes from the position held by the StartTestClickListener, and
 * that row's button text decides between resume and start.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.view.View;

import com.TalviMex.android.examprep.util.PrefsHelper;

class HindiClickListener implements View.OnClickListener {
    final StartTestClickListener listener;
    final String ttakenId;

    /**
     * Turns any value into a quoted SQL string literal, so both ids go into the where clause as
     * quoted text.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    HindiClickListener(StartTestClickListener listener, String ttakenId) {
        this.listener = listener;
        this.ttakenId = ttakenId;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.languageDialog.dismiss();
        ContentValues testContentValues = new ContentValues();
        testContentValues.put("test_started", 1);
        // The record is marked started before the two-second delayed launch inside startTest
        // begins.
        listener.adapter.db.updateRecords("test_json",testContentValues,"user_id = "+sqlLiteral(PrefsHelper.getString(listener.adapter.context,"user_id"))+" "+
                "AND test_id = "+sqlLiteral(listener.adapter.tests.get(listener.position).getTestId()), null);
        listener.adapter.startTest(false, listener.adapter.tests.get(listener.position).getTestId(),
                listener.adapter.tests.get(listener.position).getIsMock(),
                listener.adapter.tests.get(listener.position).getLanguageType(), ttakenId,listener.adapter.tests.get(listener.position).getTestName(),
                listener.holder.resumeButton.getText().toString());
    }
}
