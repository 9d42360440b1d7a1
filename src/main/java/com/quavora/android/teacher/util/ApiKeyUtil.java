/*
 * Reads one string value from the application's manifest meta-data.
 */
package com.quavora.android.teacher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class ApiKeyUtil {

	/** 取 meta-data 的值，没有时返回 null */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data; a missing key, or a
			// value not stored as a string, also makes getString return null.
			if (ai.metaData != null) {
				return ai.metaData.getString(key);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
