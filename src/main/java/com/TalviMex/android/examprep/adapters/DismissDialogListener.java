/*
 * Closes the language dialog held by the listener's adapter, without starting a test or changing
 * any record.
 */
package com.TalviMex.android.examprep.adapters;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final StartTestClickListener listener;

    DismissDialogListener(StartTestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.languageDialog.dismiss();
    }
}
