/*
 * Downloads the installer package on a worker thread into teacher.apk in the app's private files
 * directory, then starts the system installer for that file. IntentService queues each start
 * intent and stops itself once the queue is empty.
 */
package com.quavora.android.teacher.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.quavora.android.teacher.util.L;

/**
 * 下载新版本安装包并打开安装界面，完成后服务自行停止
 */
public class UpdateService extends IntentService {
	private static final String TAG = "UpdateService";
	/** 与版本文件 tversion.htm 同一服务器 */
	private static final String APK_URL = "http://app.school-notice.example/teacher.apk";

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The file name never changes, so each new download overwrites the previous one.
		File file = new File(getFilesDir(), "teacher.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(APK_URL).openConnection();
			// Each timeout is 10 seconds; reaching either one throws an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			L.i(TAG, "download failed: " + e);
			// Any failure while connecting, reading or writing ends the request here, and the
			// installer is never opened.
			return;
		}
		// 打开安装界面
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required because the activity is started from a service rather than from an activity.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
