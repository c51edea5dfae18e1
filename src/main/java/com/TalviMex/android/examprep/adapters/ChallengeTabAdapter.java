/*
 * Backs a tabbed pager whose pages and tab titles are stored in two parallel lists filled in step
 * by addFragment, so index i of each list belongs to the same tab.
 */
package com.TalviMex.android.examprep.adapters;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ChallengeTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * FragmentPagerAdapter keeps each page's fragment in the manager once it has been created.
     */
    public ChallengeTabAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Pages added after the pager is attached need notifyDataSetChanged before getCount reports
     * them.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
