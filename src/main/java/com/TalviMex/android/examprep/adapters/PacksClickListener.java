/*
 * Handles the button on the AppUtils bottom sheet. It dismisses the sheet, then opens
 * PacksActivity with the category id and name from stored prefs, using the Context it reaches
 * through runnable.rowListener.adapter.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Intent;
import android.view.View;

import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

class PacksClickListener implements View.OnClickListener {
    /**
     * Used only to reach the adapter's Context.
     */
    final ActionRunnable runnable;

    PacksClickListener(ActionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        AppUtils.bottomSheetDialog.dismiss();
        Intent intent = new Intent(runnable.rowListener.adapter.context, PacksActivity.class);
        intent.putExtra("category_id", PrefsHelper.getString(runnable.rowListener.adapter.context, "main_cat_id"));
        intent.putExtra("category_name", PrefsHelper.getString(runnable.rowListener.adapter.context, "main_cat_name"));
        runnable.rowListener.adapter.context.startActivity(intent);
    }
}
