package com.norrenia.vlclibs;

import android.os.Build;

/**
 * The device's CPU type, which names the build of the VLC libraries it needs.
 */
public class CpuInfos {

	/** The device's main ABI, e.g. "armeabi-v7a", "arm64-v8a" or "x86". */
	public static String getCpuString() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
	}
}
