/*
 * Builds a column screen with one swipeable page per sub-menu item and a row of title cells above
 * the pages. It reads the "Index" argument and uses it to pick a ColumnController from the
 * App-wide controller list. For each of that column's sub-items it creates a HeadLineFragment and
 * a centred title cell a quarter of the screen wide, in the same order. A ViewPager shows the
 * fragments through MyFragmentPagerAdapter, and its listener slides the indicator image under the
 * titles. The listener's callbacks pass the indicator's offset to each other through
 * beginPosition, endPosition, currentFragmentIndex and isEnd.
 */
package com.norrenia.yscms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnWithSubsFragment extends Fragment implements View.OnClickListener {
	private dMenuItem mMenuItem;
	private List<dMenuItem> mSubMenuItem;

	private List<SubUIController> mSubUIControllerList = new ArrayList<SubUIController>();
	static boolean UsePager = true;
	private PagerAdapter mAdapter;
	private NavigationBar mNavigationBar = null;
	private boolean mExiting = false;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	private int mScreenWidth;
	private int beginPosition = 0;
	private int endPosition = 0;
	private int item_width = 0;
	private int currentFragmentIndex = 0;
	private boolean isEnd = false;
	private ViewPager pager;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lovewenshan, container, false);
		DisplayMetrics dm = new DisplayMetrics();

		// The screen width in pixels sizes both the title cells and the indicator image.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bundle bundle = getArguments();
		int index = bundle.getInt("Index");

		mSubUIControllerList = App.getInstance().getSubUIControllerList();

		// The cast throws ClassCastException if the entry at this index is not a ColumnController.
		ColumnController colCtrl = (ColumnController) mSubUIControllerList
				.get(index);
		mMenuItem = colCtrl.getMenuItem();
		this.mSubMenuItem = mMenuItem.subMenu;

		mScreenWidth = dm.widthPixels;
		mHorizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content);
		mImageView = (ImageView) view.findViewById(R.id.img1);

		// Rounds to the nearest pixel: a width of 1082 gives 270.5 + 0.5 = 271.
		item_width = (int) (mScreenWidth / 4.0 + 0.5);// 一个Item宽度为屏幕的1/4

		mImageView.getLayoutParams().width = item_width;
		pager = (ViewPager) view.findViewById(R.id.pager);
		ArrayList<String> txtArrayList = new ArrayList<String>();
		if (mMenuItem != null) {
			
			// Fragments and title cells are added in one loop, so page i sits under cell i.
			fragments = new ArrayList<Fragment>();

			if (mSubMenuItem != null) {
				for (int i = 0; i < mSubMenuItem.size(); i++) {
					try {
						dMenuItem sub = mSubMenuItem.get(i);
						// Sub-items are numbered from one, and each one takes the parent column's
						// weizhanUrl before its fragment is built.
						sub.index = i + 1;
						sub.weizhanUrl = mMenuItem.weizhanUrl;
						HeadLineFragment mHeadLineFrame = HeadLineFragment
								.newInstance(sub);
						txtArrayList.add(mSubMenuItem.get(i).title);

						RelativeLayout layout = new RelativeLayout(getActivity());
						TextView titletxt = new TextView(getActivity());
						titletxt.setText(txtArrayList.get(i));
						titletxt.setTextSize(15);
						titletxt.setTextColor(getResources().getColor(
								R.color.maincolor));
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						layout.addView(titletxt, params);
						// Cell width uses integer division before the 0.5 is added, so 1082 gives
						// 270; cell height is 30 dp converted to pixels.
						mLinearLayout.addView(layout, (int) (mScreenWidth / 4 + 0.5F), Util.dp2px(getActivity(), 30));
						layout.setOnClickListener(this);
						// onClick reads this tag back as the page index to show.
						layout.setTag(i);

						fragments.add(mHeadLineFrame);
					} catch (Exception e) {
					}
				}
			}
		}
		
		// The child fragment manager ties the page fragments to this fragment's lifecycle, not the
		// activity's.
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(
				this.getChildFragmentManager(), this.fragments);
		pager.setAdapter(fragmentPagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the page being shown receives the result.
		int index = this.pager.getCurrentItem();
		if (index < this.fragments.size())
			this.fragments.get(index).onActivityResult(requestCode,
					resultCode, data);
	}

	// 内部类的好处，不用重定义成员变量了
	// 内部类具有外围类的访问权限
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// The indicator jumps with no delay from its last offset to the selected cell: with a
			// width of 270, page 2 ends at x = 540.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* position, 0, 0);
			beginPosition = item_width * position; // begin不再等于end
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Keeps one cell visible to the left of the selected one: page 3 with a width of
				// 270 scrolls the strip to 540, which puts the selected cell second on screen.
				mHorizontalScrollView.smoothScrollTo(
						(currentFragmentIndex - 1) * item_width, 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					// Swiping toward the next page: with a width of 270, page 1 and an offset of
					// 0.5, the end is 270 + 135 = 405.
					endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					// Swiping back, the pager reports the page before the current one: current 2,
					// offset 0.25 gives 540 − 202 = 338.
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame animates from where this one stopped.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once settling starts, onPageScrolled stops moving the indicator.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 表示正在滑动
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {// 表示滑动结束
				isEnd = true;
				// Snaps the indicator from the last offset reached while dragging to the exact
				// cell of the current page.
				beginPosition = currentFragmentIndex * (item_width);
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition, currentFragmentIndex * (item_width), 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}

	/**
	 * Serves the fragments built in onCreateView; the count and items come straight from that
	 * list.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments){
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
			// existing ones.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	@Override
	public void onClick(View view) {
		// The tag is the cell's loop index, so tapping a title switches to the matching page.
		pager.setCurrentItem((Integer)(view.getTag()));
	}
}
