/*
 * Shows toasts from any thread. A call on the main thread shows the toast at once, and any other
 * call is posted to a handler bound to the main looper. The int overloads first look the text up
 * as a string resource.
 */
package com.quavora.android.teacher.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具，非主线程调用时转到主线程显示
 */
public class T {
	private static Handler mainHandler;

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int message) {
		show(context, context.getText(message), Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int message) {
		show(context, context.getText(message), Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final CharSequence message,
			final int duration) {
		// The current thread counts as the main thread only when its looper is the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}

	/**
	 * Created on first use and synchronized, so concurrent background callers share one handler.
	 */
	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
