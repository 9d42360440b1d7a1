/*
 * Sends one GET request in the background and ignores the response. get checks connectivity first
 * and calls T.showLong instead when offline. The single MyTask is created with the object, so each
 * instance can send only once.
 */
package com.quavora.android.teacher.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;

/**
 * 异步回执
 * 
 */
public class ReceiptAsyncTask {

	private String params;// 参数条件
	private String url;

	public void setParams(String params) {
		this.params = params.replace(" ", "");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ReceiptAsyncTask(String url, String params) {
		this.url = url;
		this.params = params;
	}

	public void get() {
		if (NetUtil.isNetConnected(JxtApplication.getInstance())) {
			task.execute();
		} else {
			T.showLong(JxtApplication.getInstance(), R.string.net_error_tip);
		}

	}

	public void stop() {
		if (task != null) {
			task.cancel(true);
		}
	}

	private MyTask task = new MyTask();

	private class MyTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String result = "";
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
				// An empty url or params skips the request. The result is dropped either way,
				// since onPostExecute only calls super.
				result = NetUtil.getSend(url, params, "utf-8");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 取消执行
	 */
	public void cancel() {
		task.cancel(true);
	}

	Runnable getAgain = new Runnable() {

		@Override
		public void run() {
			get();
		}
	};
}
