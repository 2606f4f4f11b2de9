package com.norrenia.yscms.app.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.util.UtilHelp;

/**
 * A banner of pictures, each with its title along the bottom.
 */
public class SimpleImageBanner extends BaseBanner {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateItemView(int position) {
        BannerItem item = mItems.get(position);
        FrameLayout slide = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        slide.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x80000000);
        title.setSingleLine(true);
        title.setPadding(12, 6, 12, 6);
        slide.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        UtilHelp.LoadImageFormUrl(image, item.imgUrl, null);
        return slide;
    }
}
