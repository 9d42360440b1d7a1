/*
 * Static helpers for checking whether a named service runs, classifying wifi and mobile state,
 * resolving a host to an IP, reading the wifi signal, pulling fields out of JSON strings, and
 * rewriting a date-time string as today, yesterday or the day before. isNetOn and netType use the
 * same branch order: one returns a boolean, the other a code. parseDate depends on getQuot, and
 * both use the shared DATE_FORMAT, so the two sides of the day count are formatted and parsed with
 * the same pattern.
 */
package com.quavora.android.teacher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quavora.android.teacher.model.Message;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Commond {
	// 用于转换为“今天，昨天，前天”
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	public static SimpleDateFormat CHAT_DATE_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm");

	/** 判断服务是否正在运行 */
	public static boolean isServiceRunning(Context context, String servicename) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 services the system reports are checked. servicename must be the full
		// class name that getClassName returns.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (serviceList.size() > 0) {
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				if (info.service.getClassName().equals(servicename)) {
					isRunning = true;
					break;
				}
			}
		} else {
			return false;
		}
		return isRunning;

	}

	/**
	 * 检测是否有网络连接
	 */
	public static boolean isNetOn(Context context) {
		boolean status;
		ConnectivityManager cmr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cmr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo mobileInfo = cmr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// A network the device lacks (no mobile radio, say) has no state. The result is true when
		// wifi is connected, or when mobile is connected and both states are known. Otherwise it
		// is false.
		if (((wifi != null) && (mobile != null)) && (State.CONNECTED != wifi) && (State.CONNECTED == mobile)) {
			status = true;
		} else if (((wifi != null) && (mobile != null)) && (State.CONNECTED != wifi) && (State.CONNECTED != mobile)) {
			status = false;
		} else if ((wifi != null) && (State.CONNECTED == wifi)) {
			status = true;
		} else {
			status = false;
		}
		return status;

	}

	/**
	 * 服务器IP，解析失败时返回默认地址
	 * 
	 */
	public static String getServerIP(String hostname) {
		String ip;
		try {
			// getByName may do a blocking DNS lookup, so on Android this belongs off the main
			// thread.
			ip = InetAddress.getByName(hostname).getHostAddress();
		} catch (UnknownHostException e) {
			// A failed lookup returns this fixed address instead of throwing.
			ip = "203.0.113.58";
		}
		return ip;

	}

	/**
	 * 获取网络连接类型
	 * 
	 * @return 1：仅移动网络连接，2：没有网络连接，3：wifi连接，0：其他
	 */
	public static int netType(Context context) {
		int status;
		ConnectivityManager cmr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cmr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo mobileInfo = cmr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// Wifi DISCONNECTED with mobile CONNECTED gives 1. A device with no mobile network and
		// wifi off has a null mobile state, skips the first two branches, and gives 0, not 2.
		if (((wifi != null) && (mobile != null)) && (State.CONNECTED != wifi) && (State.CONNECTED == mobile)) {
			status = 1;
		} else if (((wifi != null) && (mobile != null)) && (State.CONNECTED != wifi) && (State.CONNECTED != mobile)) {
			status = 2;
		} else if ((wifi != null) && (State.CONNECTED == wifi)) {
			status = 3;
		} else {
			status = 0;
		}
		return status;
	}

	public static int getWifiLevel(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		// Returns the raw RSSI of the current wifi connection in dBm, usually a negative number,
		// not a level on a scale.
		return mWifiInfo.getRssi();
	}

	/**
	 * 获取包头
	 * 
	 * @param jobject
	 * @throws JSONException
	 */
	public static final int getHead(String jobject) throws JSONException {
		JSONObject json = new JSONObject(jobject);
		// getInt throws JSONException when HEAD is missing or can't be read as a number.
		return json.getInt("HEAD");
	}

	/**
	 * 解析推送的聊天消息，键为 user_id、nick、message、head_id；缺少任一键时抛出 JSONException
	 * 
	 * @throws JSONException
	 */
	public static final Message getMessage(String msg) throws JSONException {
		JSONObject json = new JSONObject(msg);
		return new Message(json.getString("user_id"), json.getString("nick"), json.getString("message"), json.getInt("head_id"));
	}

	/**
	 * 转换时间
	 * 
	 * @param time
	 */
	public static final String parseDate(String time) {
		try {
			final Date today = new Date();
			// The text before the first space is read as a yyyy-MM-dd date and compared with
			// today, so past days give a negative count.
			final long quot_today = getQuot(time.split(" ")[0], DATE_FORMAT.format(today));
			if (quot_today == 0) {
				time = "今天 " + time.split(" ")[1];
			} else if (quot_today == -1) {
				time = "昨天 " + time.split(" ")[1];
			} else if (quot_today == -2) {
				time = "前天 " + time.split(" ")[1];
			}
		} catch (final Exception e) {
		}
		// A null input, a date more than two days back, or a date in the future comes back
		// unchanged. A date part one day before today gives -1 and becomes 昨天 plus the text after
		// the space.
		return time;
	}

	private static long getQuot(String time1, String time2) {
		long quot = 0;
		Date date1 = null, date2 = null;
		try {
			date1 = DATE_FORMAT.parse(time1);
			date2 = DATE_FORMAT.parse(time2);
			// The result is time1 minus time2, so an earlier time1 is negative. On a
			// ParseException the method returns 0.
			quot = date1.getTime() - date2.getTime();
			// Both dates parse to local midnight, so 86,400,000 ms gives 1 day. A daylight-saving
			// change makes a day 23 or 25 hours, so the count is rounded.
			quot = Math.round(quot / (1000.0 * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return quot;
	}

	public static final String[] msgModel(String msg) throws JSONException {
		JSONObject jsonObject = new JSONObject(msg);
		// The array order is fixed as ID, SP, CONTENT, COMNAME, TIME, so callers read fields by
		// index. Any missing key throws JSONException.
		return new String[] { jsonObject.getString("ID"), jsonObject.getString("SP"), jsonObject.getString("CONTENT"), jsonObject.getString("COMNAME"), jsonObject.getString("TIME") };
	}

}
