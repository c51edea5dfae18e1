/*
 * Hosts the test screen. onCreate puts a TestViewFragment, built from the launching intent's
 * extras, into the test container. Back presses go to the fragment's exit dialog instead of
 * closing the activity.
 */
package com.TalviMex.android.examprep.testplatform;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.TCY.android.R;

public class TestPlatform extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Back is routed to the fragment only while mode is 1, and no shown code changes it.
     */
    int mode = 1;
    TestViewFragment fragment;

    public void setupViews() {
    }

    @Override
    public void onBackPressed() {
        // Back presses are handed to the test fragment
        if (mode == 1) {
            // super.onBackPressed is not called, so leaving depends on the fragment's dialog.
            fragment.showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);
        toolbar = findViewById(R.id.test_actionbar);
        setSupportActionBar(toolbar);
        fragment = new TestViewFragment();
        // Extras from TestInfo, such as test_id, ttakenId and languageFlag, become the fragment's
        // arguments.
        fragment.setArguments(getIntent().getExtras());
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        FrameLayout frameLayout = findViewById(R.id.test_container);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.test_container, fragment, "TestView");
        transaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
