package com.norrenia.vlclibs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.norrenia.yscms.util.CustomeProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The offer to fetch the VLC player libraries: a zip of them at a URL is unpacked into the
 * VlclibHandler's library folder, and the application (the VlclibHolder) is told.
 */
public class InstallVlcDependencies {

	/** Offers the download unless the libraries are there already. */
	public static void checkForDialog(final FragmentActivity activity, final String url) {
		final VlclibHandler.VlclibHolder holder = (VlclibHandler.VlclibHolder) activity.getApplication();
		if (holder.getVlclibHolder().IsUseVlc())
			return;
		new AlertDialog.Builder(activity).setMessage(R.string.vlcAvailable)
				.setPositiveButton(R.string.vlcdialogPositiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						install(activity, holder, url);
					}
				}).setNegativeButton(R.string.vlcdialogNegativeButton, null).show();
	}

	static void install(final FragmentActivity activity, final VlclibHandler.VlclibHolder holder, final String url) {
		final CustomeProgressDialog loading = CustomeProgressDialog.show(activity, activity.getString(R.string.download_progress));
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				try {
					unpack(url, new File(holder.getVlclibHolder().getLibPath()));
					done = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean installed = done;
				main.post(new Runnable() {
					@Override
					public void run() {
						loading.dismiss();
						if (installed) {
							Toast.makeText(activity, R.string.download_success, Toast.LENGTH_SHORT).show();
							holder.VlcInstalledNotification();
						} else {
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** Writes each file of the zip at url into dir, by its name. */
	static void unpack(String url, File dir) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			dir.mkdirs();
			ZipInputStream zip = new ZipInputStream(conn.getInputStream());
			byte[] buf = new byte[8192];
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (e.isDirectory())
					continue;
				OutputStream out = new FileOutputStream(new File(dir, new File(e.getName()).getName()));
				try {
					for (int n; (n = zip.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			}
			zip.close();
		} finally {
			conn.disconnect();
		}
	}
}
