/*
 * Forwards log calls to android.util.Log only when a debug flag allows it and the message is
 * non-null. Every call first recomputes that flag from Config, so the test and beta switches turn
 * logging on and the online switch turns it off; with the current Config values logging is off.
 */
package com.zenvaza.basecomm.util;

import android.util.Log;

import com.zenvaza.basecomm.Config;

public class LogUtils {

	/**
	 * The initial true is overwritten by checkBetaOrLine before any method reads it.
	 */
	private static boolean V_DEBUG = true;

	/**
	 * Test version wins over beta, beta over online; if none is set, logging stays on. Because the
	 * Config flags are constants, the result is the same on each call.
	 */
	private static void checkBetaOrLine() {
		if (Config.isCombinTestVersion)
			V_DEBUG = true;
		else if (Config.isFendaBeta)
			V_DEBUG = true;
		else if (Config.isLine)
			V_DEBUG = false;
		else
			V_DEBUG = true;
	}

	public static void v(String TAG, String content) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.v(TAG, content);
	}

	public static void v(String TAG, String content, Throwable e) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.v(TAG, content, e);
	}

	public static void w(String TAG, String content) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.w(TAG, content);
	}

	public static void w(String TAG, String content, Throwable e) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.w(TAG, content, e);
	}

	public static void i(String TAG, String content) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.i(TAG, content);
	}

	public static void i(String TAG, String content, Throwable e) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.i(TAG, content, e);
	}

	public static void e(String TAG, String content) {
        checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.e(TAG, content);
	}

	public static void e(String TAG, String content, Throwable e) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.e(TAG, content, e);
	}

	public static void d(String TAG, String content) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.d(TAG, content);
	}

	public static void d(String TAG, String content, Throwable e) {
		checkBetaOrLine();
		if (V_DEBUG && null != content)
			Log.d(TAG, content, e);
	}
}
