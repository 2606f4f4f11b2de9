package com.norrenia.yscms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.util.UtilHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Screen size, image and text helpers of the ui package.
 */
public class Util {

	/** dp to pixels on this screen, rounded. */
	public static int dp2px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Throws when the server's reply is missing or reports an error. */
	public static void checkError(JSONObject json) throws ApiException {
		if (json == null) {
			throw new ApiException("no reply");
		}
		if (json.has("error")) {
			throw new ApiException(json.optString("error"));
		}
	}

	/** The image URL of an &lt;img&gt; tag or URL field; see UtilHelp.getImagePath. */
	public static String getImagePath(String field) {
		return UtilHelp.getImagePath(field);
	}

	/** "" for a missing text (null, or "null" as JSON gives it). */
	public static String getStringIsNull(String text) {
		return text == null || text.equals("null") ? "" : text;
	}

	/** Loads a thumbnail into the view, showing the progress bar, if any, meanwhile. */
	public static void LoadThumebImage(ImageView view, String url, ProgressBar progress) {
		UtilHelp.LoadImageFormUrl(view, url, progress);
	}

	/** Loads the image into the view; the error image shows when it can't be loaded. */
	public static void LoadImageWithError(ImageView view, String url, int errorImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(errorImage).showImageForEmptyUri(errorImage).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/** A time given in seconds since 1970 (as the server's node_created), in the pattern. */
	public static String getTimeString(String pattern, long seconds) {
		return UtilHelp.getTimeFormatText(pattern, seconds * 1000);
	}

}
