/*
 * Serves pages to a pager straight from the list of fragments passed in. getCount is the list size
 * and getItem returns the fragment at that index, so list order is page order.
 */
package com.TalviMex.android.examprep.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPagerListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentPagerListAdapter(FragmentManager mgr, List<Fragment> fragments) {
        super(mgr);

        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        return fragments.get(i);
    }
}
