/*
 * Network helpers: a connectivity check delegated to Commond.isNetOn, and a blocking GET that
 * returns the whole response body as a string.
 */
package com.quavora.android.teacher.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class NetUtil {
	private static final int TIMEOUT = 10 * 1000;

	/** 是否有网络连接 */
	public static boolean isNetConnected(Context context) {
		return Commond.isNetOn(context);
	}

	/**
	 * GET 请求 url?params，按 encoding 读取返回内容；出错时返回 null
	 */
	public static String getSend(String url, String params, String encoding) {
		// Example: url x with params a=1 requests x?a=1; null or empty params leave the url
		// unchanged.
		String path = (params == null || params.length() == 0) ? url : url + "?" + params;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				// The body is buffered in full and decoded only at the end, so a multi-byte
				// character split across two reads stays intact.
				return new String(out.toByteArray(), encoding);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An HTTP error status, a timeout and an unknown encoding name all arrive here as an
			// IOException and give null.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
