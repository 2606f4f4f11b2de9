package com.norrenia.yscms.app.view.banner;

/**
 * One slide of a banner: its picture and title.
 */
public class BannerItem {
    public String imgUrl;
    public String title;
}
