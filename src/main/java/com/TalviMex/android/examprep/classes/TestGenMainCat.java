package com.TalviMex.android.examprep.classes;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.fragments.GenNewTestFragment;

/**
 * Test generator's category screen. It hosts GenNewTestFragment, which gets this screen's extras
 * as its arguments ("Jsonstring": the writeCatJson category tree TestGen fetched or stored) and
 * handles the menu, the category pages and the generation itself.
 */
public class TestGenMainCat extends AppCompatActivity {

    /**
     * This screen's toolbar. GenNewTestFragment reads its height while laying out its pages, so it
     * is set before the fragment's view is created.
     */
    public static Toolbar mainToolbar;
    /**
     * Kind of the last request sent from this screen, set by GenNewTestFragment before it sends
     * one (3: test generation).
     */
    public static int requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gen_main_cat);

        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Generate New Test");

        FrameLayout container = (FrameLayout) findViewById(R.id.fragment_container);
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            GenNewTestFragment fragment = new GenNewTestFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }
}
