/*
 * setViewPager rebuilds the strip with one TextView per adapter page, and a tap on a tab makes
 * that page current. It also adds a page-change listener that recolours the tabs and scrolls the
 * selected one to the centre. updateSelection gives the current page's tab mSelectedColor and
 * every other tab dark grey. It runs after a colour change, after the strip is built and on each
 * selection. The pager must already have its adapter when setViewPager is called.
 */
package com.norrenia.yscms.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of the ViewPager's page titles over the pager: a tap shows that page, and
 * the title of the page shown is drawn in the selected colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private final LinearLayout mTabStrip;
	private ViewPager mViewPager;
	private int mSelectedColor = Color.BLACK;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabStrip = new LinearLayout(context);
		addView(mTabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Only the first colour is used, and an empty call throws ArrayIndexOutOfBoundsException.
		mSelectedColor = colors[0];
		updateSelection();
	}

	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			// A final copy of i, because the click listener needs a fixed position for each tab.
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateSelection();
				View tab = mTabStrip.getChildAt(position);
				// Centres the tab: with the tab's left at 300, a tab width of 100 and a view width
				// of 400, it scrolls to 300 - (400 - 100) / 2 = 150.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		updateSelection();
	}

	private void updateSelection() {
		// Before setViewPager, mViewPager is null and every tab would be grey, though the strip
		// has no tabs yet.
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(
					mViewPager != null && i == mViewPager.getCurrentItem() ? mSelectedColor : Color.DKGRAY);
		}
	}
}
