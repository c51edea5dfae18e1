/*
 * Hosts the challenge zone screen, with its dashboard fragment declared in the layout, and
 * receives the reply to a challenge invitation request. On a non-empty SEND_CHALLENGE_INVITATION
 * reply it closes the progress indicator and passes the reply, the stored user id and the static
 * invitation test id and name to AppUtils.startChallengeWaiting. The back key first hides the
 * container frame if it is showing, and finishes the activity only when it is not.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.MarkerListener;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.challengezone.fragments.Challenge_zone_dashboard;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ResultCallback for invitation requests, so replies arrive in onResult on this
 * instance.
 */
public class ChallengeZoneActivity extends AppCompatActivity implements MarkerListener, ResultCallback {

    Toolbar toolbar;
    FrameLayout container;
    RelativeLayout parentLayout;
    // test of the challenge invitation
    public static String inviteTestId,inviteTestName;

    @Override
    public void onBackPressed() {
        // The slide animation is applied after the superclass has handled back, for the toolbar's
        // up button as well, since it calls this method.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The stored acceptor list is emptied next, so each visit starts without acceptors from an
        // earlier one.
        setContentView(R.layout.cz_main_activity);

        // clear the stored acceptor list
        PrefsHelper.putString(this, "acceptors", "");

        // for action bar
        toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge Zone");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        container = (FrameLayout) findViewById(R.id.container);
        // The dashboard fragment is declared in the layout and is only looked up here, not added
        // in code.
        Challenge_zone_dashboard cz_dashboard = (Challenge_zone_dashboard) getSupportFragmentManager().findFragmentById(R.id.fragment_dashboard);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            default:
                break;
            // Key code 4 is KeyEvent.KEYCODE_BACK. This branch returns false without calling the
            // superclass, after either hiding the container or finishing.
            case 4:
                if (this.container.isShown()) {
                    this.container.setVisibility(View.GONE);
                } else {
                    finish();
                }
                return false;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // CLEAR_TOP reuses an existing NewDashboard in the task and finishes the activities
            // above it.
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType apiRequestType) {
        if (!result.toString().isEmpty()) {
            switch (apiRequestType){
                // inviteTestId and inviteTestName are read when the reply arrives, so they must
                // already hold the invited test before the invitation request returns.
                case SEND_CHALLENGE_INVITATION:
                    AppUtils.dismissProgress();
                    AppUtils.startChallengeWaiting(this, result, PrefsHelper.getString(this, "user_id"),inviteTestId,inviteTestName
                            ,AppUtils.ChallengeType.NORMAL,null);
                    break;
                default:
                    break;
            }
        }else{
            // empty response
            try {
                // On an empty reply, the code tries to read a message field and show it as HTML in
                // a snackbar. A parse failure is reported with the request type and the raw reply,
                // but with no request parameters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AppUtils.showSuccessSnackbar(parentLayout, "" + Html.fromHtml(new JSONObject(result).getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, "" + Html.fromHtml(new JSONObject(result).getString("message")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // ---for error tracking---->
                AppUtils.reportCrashWithParams(this, apiRequestType, null, result, e);
                // ---for error tracking end-->
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
