package com.norrenia.yscms.ui;

import android.content.Context;

/**
 * Screen size helpers of the ui package.
 */
public class Util {

	/** dp to pixels on this screen, rounded. */
	public static int dp2px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

}
