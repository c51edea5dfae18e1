/*
 * Callback with two notifications: one after a timing record is deleted for a user and test, and
 * one carrying a test's received JSON with its status fields.
 */
package com.TalviMex.android.examprep.callbacks;

import org.json.JSONArray;

public interface ServerCallback {
        void onTimingDeleted(String msg,String strUserId, int testId);
        void onJsonReceived(int testId, String success, String errormsg, String result, JSONArray jsonArray);
    }
