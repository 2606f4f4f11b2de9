package com.norrenia.yscms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrenia.yscms.App;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.ui.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: system bar tint, image URLs and loading, dates, JSON bodies,
 * dialogs and the way to login.
 */
public class UtilHelp {

	private static final Pattern IMG_SRC = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']");

	/** Tints the activity's system bars with the app's colour. */
	public static SystemBarTintManager applyKitKatTranslucency(Activity activity, int color) {
		SystemBarTintManager manager = new SystemBarTintManager(activity, color);
		manager.setStatusBarTintEnabled(true);
		return manager;
	}

	/**
	 * The image URL of a field that the server gives either as an &lt;img src="..."&gt; tag or
	 * as the URL itself; "" when it holds neither.
	 */
	public static String getImagePath(String field) {
		if (field == null) {
			return "";
		}
		Matcher m = IMG_SRC.matcher(field);
		if (m.find()) {
			return m.group(1);
		}
		String s = field.trim();
		return s.startsWith("http://") || s.startsWith("https://") ? s : "";
	}

	/** "yyyy-MM-dd" shortened to "MM-dd" within the current year. */
	public static String getSimpleDt(String date) {
		if (date == null) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			Calendar then = Calendar.getInstance();
			then.setTime(d);
			if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				return new SimpleDateFormat("MM-dd", Locale.CHINA).format(d);
			}
		} catch (ParseException e) {
			// not a date: shown as it is
		}
		return date;
	}

	/** Loads the image into the view (cached), showing the progress bar, if any, meanwhile. */
	public static void LoadImageFormUrl(ImageView view, String url, ProgressBar progress) {
		load(view, url, progress, true);
	}

	/** Like LoadImageFormUrl, for images that change under the same URL (avatars): not cached. */
	public static void LoadRandoumImageFormUrl(ImageView view, String url, ProgressBar progress) {
		load(view, url, progress, false);
	}

	private static void load(ImageView view, String url, final ProgressBar progress, boolean cache) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cache)
				.cacheOnDisk(cache).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url == null || url.isEmpty() ? null : url, view, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View v) {
						if (progress != null) {
							progress.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}
					}
				});
	}

	/** Base64 text of a picture, as the file service takes it. */
	public static class Base64Image {
		public String str;
	}

	/**
	 * The picture as Base64: the bitmap compressed as JPEG of the given quality, or, with no
	 * bitmap, the file at imgPath as it is ("" when it can't be read).
	 */
	public static Base64Image imgToBase64(String imgPath, Bitmap bitmap, int quality) {
		Base64Image image = new Base64Image();
		image.str = "";
		try {
			byte[] data;
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				data = out.toByteArray();
			} else {
				data = JsonHelper.readBytes(new FileInputStream(imgPath));
			}
			image.str = Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/** A JSON object holding key: value, or an empty one when key is "". */
	public static JSONObject getJsonObject(String key, Object value) {
		JSONObject obj = new JSONObject();
		if (key != null && key.length() > 0) {
			try {
				obj.put(key, value instanceof CharSequence ? value.toString() : value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/** A "提示" dialog asking the question; 确定 runs onOk. Shown by the caller. */
	public static AlertDialog getConfirmDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
		return getConfirmDialog(context, message, onOk, null);
	}

	/** As above; 取消 runs onCancel. */
	public static AlertDialog getConfirmDialog(Context context, String message, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		return new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", onCancel).create();
	}

	/** Shows the message with an 确定 button. */
	public static void showMessageDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
	}

	/** Opens the login screen. */
	public static void goToLogin(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/** Opens the login screen when no user is logged in. */
	public static void checkLogonStatus(Activity activity) {
		if (App.getInstance().getCurrentAccount() == null) {
			goToLogin(activity);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** A time in milliseconds since 1970, in the pattern. */
	public static String getTimeFormatText(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** The key of the first entry of the field's "und" array in the node, or "". */
	public static String getStringByName(String field, String key, JSONObject node) {
		return JsonHelper.getUndString(node.optJSONObject(field), key);
	}

}
