/*
 * Logs at info level under the fixed tag unless a tag is passed; String.valueOf logs a null
 * message as "null".
 */
package com.quavora.android.teacher.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "jxt_teacher";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
