package com.norrenia.yscms.util;

import android.content.Context;
import android.os.Build;

import com.norrenia.yscms.business.json.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Crash reports: an uncaught exception of the process is written to a report file before the
 * process dies; the kept reports are posted to the report server at the next register.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String DIR = "crash_reports";

	private final File mDir;
	private final Thread.UncaughtExceptionHandler mPrevious;

	private ExceptionHandler(File dir, Thread.UncaughtExceptionHandler previous) {
		mDir = dir;
		mPrevious = previous;
	}

	/**
	 * Takes the uncaught exceptions of the process and starts sending the kept reports to url.
	 * Returns the sending thread; a report that can't be sent stays for the next time.
	 */
	public static Thread register(Context context, final String url) {
		final File dir = new File(context.getFilesDir(), DIR);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ExceptionHandler) {
			// registered again (a new App of the same VM, as in tests): the reports go to this dir
			current = ((ExceptionHandler) current).mPrevious;
		}
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(dir, current));
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				sendReports(dir, url);
			}
		}, "ExceptionHandler");
		sender.start();
		return sender;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveReport(thread, ex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Thread thread, Throwable ex) throws IOException {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		out.println("time: " + System.currentTimeMillis());
		out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT);
		out.println("thread: " + thread.getName());
		ex.printStackTrace(out);
		out.flush();
		mDir.mkdirs();
		File file = new File(mDir, System.currentTimeMillis() + ".txt");
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(text.toString().getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}

	private static synchronized void sendReports(File dir, String url) {
		File[] reports = dir.listFiles();
		if (reports == null) {
			return;
		}
		Arrays.sort(reports);
		for (File report : reports) {
			try {
				post(url, JsonHelper.readBytes(new FileInputStream(report)));
				report.delete();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private static void post(String url, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code);
			}
		} finally {
			conn.disconnect();
		}
	}

}
