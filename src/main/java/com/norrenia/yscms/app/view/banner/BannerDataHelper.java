package com.norrenia.yscms.app.view.banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of items into banner slides.
 */
public abstract class BannerDataHelper<T> {

    public abstract BannerItem changeToBannerItem(T t);

    public List<BannerItem> getBannerItems(List<T> list) {
        List<BannerItem> items = new ArrayList<BannerItem>();
        for (T t : list) {
            items.add(changeToBannerItem(t));
        }
        return items;
    }
}
