/*
 * Shows a product's study material as swipeable tabs, built from the ProductInfo passed in the
 * launching intent's "data" extra. onCreate reads that object, then setupViewPager adds a Tests, a
 * PDF and a Videos tab only for the kinds whose counts are above zero, in that fixed order. Each
 * fragment receives the intent's extras as its arguments. TabsAdapter holds the fragments and
 * titles in two parallel lists and swaps in whichever instance the pager actually attaches, so the
 * page-change listener calls loadTests on the live fragment when the user switches tabs. The
 * resulting tab count then decides whether the empty message or the tab strip is shown.
 */
package com.TalviMex.android.examprep.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.fragments.NotesFragment;
import com.TalviMex.android.examprep.fragments.TestListFragment;
import com.TalviMex.android.examprep.fragments.TestListFragment2;
import com.TalviMex.android.examprep.model.ProductInfo;
import com.TalviMex.android.examprep.util.AppUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TestsNew extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    ProductInfo testData;
    TextView noItemText;
    TestListFragment testsFragment;
    NotesFragment pdfFragment;
    TestListFragment2 videoFragment;
    Toolbar toolbar;

    private void setupViewPager(ViewPager viewPager) {
        // Counts the tabs added. For example, tests and videos present but no PDFs gives pos 2,
        // with Tests at position 0 and Videos at position 1.
        int pos = 0;
        AppUtils.logMessage(AppUtils.LogLevel.e, "count ", " getObjective_count() " + testData.getObjective_count() + " getSubjective_count() " + testData.getSubjective_count() + " getPdf_count() " + testData.getPdf_count() + " getVideo_count() " + testData.getVideo_count());
        final TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        // One Tests tab covers both test counts, so it appears if either count is above zero.
        if (testData.getTests_count() > 0  || testData.getOtherTests_count() > 0 ) {
            testsFragment = new TestListFragment();
            testsFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(testsFragment, "Tests");
            pos++;
        }
        if (testData.getPdf_count() > 0 ) {
            pdfFragment = new NotesFragment();
            pdfFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(pdfFragment, "PDF");
            pos++;
        }


        if (testData.getVideo_count() > 0) {
            videoFragment = new TestListFragment2();
            videoFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(videoFragment, "Videos");
            pos++;
        }

        viewPager.setAdapter(adapter);
        // With the limit equal to the tab count, every page stays attached while off screen;
        // ViewPager raises a value of 0 to 1.
        viewPager.setOffscreenPageLimit(pos);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab type loads its list only when its page is selected. getItem returns the
                // instance recorded by instantiateItem, which need not be the one created above.
                if (adapter.getItem(position) instanceof TestListFragment) {
                    ((TestListFragment) adapter.getItem(position)).loadTests();
                }else if(adapter.getItem(position) instanceof NotesFragment){
                    ((NotesFragment) adapter.getItem(position)).loadTests();
                }else if(adapter.getItem(position) instanceof TestListFragment2){
                    ((TestListFragment2) adapter.getItem(position)).loadTests();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testsnew);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception ", " " + e.toString());
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        noItemText = (TextView) findViewById(R.id.no_item_text);
        try {
            testData = (ProductInfo) getIntent().getSerializableExtra("data");
            setTitle(testData.getTitle());
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception at Test", e.toString());
        }
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the count checked below equals
        // pos.
        tabLayout.setupWithViewPager(viewPager);
        // With no tabs show the empty text; with fewer than two tabs hide the tab strip
        switch (tabLayout.getTabCount()) {
            // There is no break here, so the empty case also falls into hiding the tab strip; two
            // or more tabs match no case and keep the layout as it is.
            case 0:
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText("No Record Found");
            case 1:
                tabLayout.setVisibility(View.GONE);
                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // b records whether the item was handled here. Only the Up button is, and it behaves like
        // the back key.
        boolean b = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                b = false;
                break;
        }
        if (!b) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Keeps fragments and their titles in two lists that addFragment always fills together, so
     * index i of each list describes the same page.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager may return a restored fragment instead of the one added in
            // setupViewPager. Storing it at the same index keeps getItem and onPageSelected
            // pointing at the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }
    }
}
