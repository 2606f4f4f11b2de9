package com.norrenia.core.img;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads pictures into views through Glide.
 */
public class GlideImgManager {

    private static final GlideImgManager sInstance = new GlideImgManager();

    public static GlideImgManager getInstance() {
        return sInstance;
    }

    public void showImg(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }
}
