/*
 * Stand-in for the Baidu push SDK, which cannot be had here. It does no networking:
 * it keeps an on/off flag and a per-install app id / user id / channel id in its own
 * SharedPreferences, and answers startWork with a local bind broadcast.
 */
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class PushManager {

	private static final String PREFS = "push_stand_in";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";

	private PushManager() {
	}

	/** 开启推送，并把绑定结果广播给应用 */
	public static void startWork(Context context, int loginType, String apiKey) {
		// loginType and apiKey are ignored here, whereas the Baidu SDK registers under that key
		// and gets these ids from its service; this stub makes them up locally.
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_ENABLED, true);
		// ids are made once per install and kept afterwards
		String appId = sp.getString(KEY_APP_ID, null);
		if (appId == null) {
			appId = randomDigits(7);
			editor.putString(KEY_APP_ID, appId);
		}
		String userId = sp.getString(KEY_USER_ID, null);
		if (userId == null) {
			userId = randomDigits(18);
			editor.putString(KEY_USER_ID, userId);
		}
		String channelId = sp.getString(KEY_CHANNEL_ID, null);
		if (channelId == null) {
			channelId = randomDigits(19);
			editor.putString(KEY_CHANNEL_ID, channelId);
		}
		editor.commit();

		// the values are digits only, so no escaping is needed
		String content = "{\"appid\":\"" + appId + "\",\"user_id\":\"" + userId
				+ "\",\"channel_id\":\"" + channelId + "\"}";
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		// This stub always reports success (0), whereas the real SDK sends a nonzero code when
		// binding fails.
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_CONTENT, content);
		context.sendBroadcast(intent);
	}

	/** 关闭推送 */
	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean(KEY_ENABLED, false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean(KEY_ENABLED, false);
	}

	/** 没有真正的连接，开启即视为已连接 */
	public static boolean isConnected(Context context) {
		return isPushEnabled(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String randomDigits(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		// first digit not 0
		sb.append((char) ('1' + random.nextInt(9)));
		for (int i = 1; i < length; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}
}
