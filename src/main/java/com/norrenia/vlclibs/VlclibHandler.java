package com.norrenia.vlclibs;

import android.content.Context;

import java.io.File;

import org.videolan.libvlc.LibVLC;

/**
 * The VLC player library: its native libraries live in libPath once they are installed (see
 * InstallVlcDependencies); until then IsUseVlc() is false and no LibVLC is made.
 */
public class VlclibHandler {

	/** The application that holds the handler; told when the libraries have been installed. */
	public interface VlclibHolder {
		void VlcInstalledNotification();

		VlclibHandler getVlclibHolder();
	}

	/** In load order. */
	static final String[] LIBS = {"libc++_shared.so", "libvlc.so", "libvlcjni.so"};

	private final Context mContext;
	private final String mLibPath;
	private LibVLC mLibVLC;

	public VlclibHandler(Context context, String libPath) {
		mContext = context;
		mLibPath = libPath;
	}

	public String getLibPath() {
		return mLibPath;
	}

	public boolean IsUseVlc() {
		for (String lib : LIBS) {
			if (!new File(mLibPath, lib).isFile()) {
				return false;
			}
		}
		return true;
	}

	public synchronized LibVLC getLibVLC() {
		if (mLibVLC == null && IsUseVlc()) {
			setLibVLC();
		}
		return mLibVLC;
	}

	/** Loads the installed libraries and makes the LibVLC instance. */
	public synchronized void setLibVLC() {
		if (mLibVLC != null || !IsUseVlc()) {
			return;
		}
		for (String lib : LIBS) {
			System.load(new File(mLibPath, lib).getAbsolutePath());
		}
		mLibVLC = new LibVLC(mContext);
	}

}
