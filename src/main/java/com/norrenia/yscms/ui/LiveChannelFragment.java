/*
 * Shows a week of channel listings as seven swipeable pages under a sliding tab strip. onCreate
 * builds the tab list once, Sunday to Saturday with indexes 0 to 6, before any view exists.
 * onViewCreated gives a ViewPager an adapter that reads that list, then hands the pager to
 * SlidingTabLayout, which takes its tab titles from getPageTitle. Each page is a
 * DailyChannelFragment built with its tab's index.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenia.yscms.R;
import com.norrenia.yscms.util.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelFragment extends Fragment
{
    static final String LOG_TAG = "LiveChannelFragment";
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    /**
     * List order is both the page position and the weekday index passed to each page. It must be
     * filled in onCreate, which runs before onViewCreated attaches the adapter.
     */
    private List<PagerItem> mTabs = new ArrayList<PagerItem>();

    public static LiveChannelFragment newInstance()
    {
        Bundle bundle = new Bundle();
        LiveChannelFragment channelFragment = new LiveChannelFragment();
        channelFragment.setArguments(bundle);
        return channelFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mTabs.add(new PagerItem(getString(R.string.Sunday),0));
        mTabs.add(new PagerItem(getString(R.string.Monday),1));
        mTabs.add(new PagerItem(getString(R.string.Tuesday),2));
        mTabs.add(new PagerItem(getString(R.string.Wensday),3));
        mTabs.add(new PagerItem(getString(R.string.Thursday),4));
        mTabs.add(new PagerItem(getString(R.string.Friday),5));
        mTabs.add(new PagerItem(getString(R.string.Saturday),6));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         return inflater.inflate(R.layout.live_channels, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The child fragment manager ties the day pages to this fragment's lifecycle, not to the
        // activity's.
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        mSlidingTabLayout =(SlidingTabLayout)view.findViewById(R.id.sliding_tabs);
        // The adapter is set first, so the tab strip can read the page count and titles when it
        // binds to the pager.
        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.navigationbar_item_selected_text_color));
    }

    /**
     * One tab: its display title and the weekday index handed to its page fragment.
     */
    static class PagerItem
    {
        private final CharSequence mTitle;
        int mIndex;

        PagerItem(CharSequence title,int nIndex)
        {
            mTitle = title;
            mIndex = nIndex;
        }

        /**
         * Every tab gets the same fragment type, with its weekday.
         */
        Fragment createFragment()
        {
            return DailyChannelFragment.newInstance(mIndex);
        }

        CharSequence getTitle(){return mTitle;}
    }

    class PagerAdapter extends FragmentPagerAdapter
    {
        PagerAdapter(FragmentManager fm)
        {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // and it keeps the pages it has created.
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            // Position maps straight to the list: position 3 gives the Wensday title entry and
            // DailyChannelFragment.newInstance(3).
            return mTabs.get(i).createFragment();
        }

        @Override
        public int getCount()
        {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mTabs.get(position).getTitle();
        }
    }

}
