package com.TalviMex.android.examprep.classes;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.fragments.TestListFragment;

/**
 * Test list of a challenge product, opened from ExamLevelProductsFragment. The extras it is started
 * with (test_name, product_id, ischallenge, category_id, exam_level_id, sub_cat_id) become the
 * arguments of the TestListFragment that lists and loads the tests.
 */
public class Tests extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tests);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(getIntent().getStringExtra("test_name"));
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            TestListFragment testsFragment = new TestListFragment();
            testsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, testsFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
