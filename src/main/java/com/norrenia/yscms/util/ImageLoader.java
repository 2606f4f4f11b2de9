package com.norrenia.yscms.util;

import android.widget.ImageView;

/**
 * Loads the images of list rows (thumbnails) into their views, cached.
 */
public class ImageLoader {

	public void DisplayImage(String url, ImageView view) {
		UtilHelp.LoadImageFormUrl(view, url, null);
	}
}
