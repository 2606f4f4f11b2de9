package com.norrenia.yscms.app.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides that turn by themselves: after the delay, one slide every period (both in seconds).
 * A tap on a slide reaches the OnItemClickL with the slide's position.
 */
public abstract class BaseBanner extends RelativeLayout {

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    protected final ViewPager mViewPager;
    protected List<BannerItem> mItems = new ArrayList<BannerItem>();
    private int mDelay = 5;
    private int mPeriod = 5;
    private OnItemClickL mOnItemClickL;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (!mItems.isEmpty()) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mItems.size());
            }
            mHandler.postDelayed(this, mPeriod * 1000L);
        }
    };

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The view of the slide at position. */
    protected abstract View onCreateItemView(int position);

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    public BaseBanner setSource(List<BannerItem> items) {
        mItems = items;
        return this;
    }

    /** Shows the slides from the first and starts turning them. */
    public void startScroll() {
        mHandler.removeCallbacks(mTurn);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = onCreateItemView(position);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickL != null) {
                            mOnItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mHandler.postDelayed(mTurn, mDelay * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
