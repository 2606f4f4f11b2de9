/*
 * Pages through images given as one comma-separated string and shows "n/total" for the current
 * page. The string is split once into mUrls, which both the adapter and the position text read.
 * The pager opens at the "position" extra.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrenia.yscms.R;
import com.norrenia.yscms.util.UtilHelp;

/**
 * The images of a page, one per swipe: extras "image_urls" (comma-joined) and "position" (the
 * image to open at).
 */
public class ShowWebImageActivity extends FragmentActivity {
	private String[] mUrls;
	private TextView mTxtPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		String urls = getIntent().getStringExtra("image_urls");
		// A missing extra gives no pages. For example, "a.jpg, b.jpg" splits into two entries; the
		// second has a leading space, which trim removes when loading.
		mUrls = urls == null ? new String[0] : urls.split(",");
		mTxtPosition = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		ViewPager pager = (ViewPager) findViewById(R.id.web_image_viewpager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// Set directly because moving to the page may not fire onPageSelected, for example at
		// position 0.
		showPosition(position);
	}

	private void showPosition(int position) {
		// Pages are counted from 1, so position 2 of 5 shows "3/5".
		mTxtPosition.setText((position + 1) + "/" + mUrls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added to the container explicitly below.
			View page = getLayoutInflater().inflate(R.layout.web_image_item, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.show_webimage_imageview);
			ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			UtilHelp.LoadImageFormUrl(image, mUrls[position].trim(), loading);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
