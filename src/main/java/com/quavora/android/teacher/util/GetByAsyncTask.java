/*
 * Runs one GET request off the main thread and passes the response text to an optional listener on
 * the main thread. A caller sets url and params, may chain setListencer, then calls get. get
 * checks connectivity first and calls T.showLong instead when offline. The single MyTask is
 * created with the object, and an AsyncTask can be executed only once.
 */
package com.quavora.android.teacher.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;

/**
 * Get方式异步执行并返回结果
 * 
 */
public class GetByAsyncTask {

	private String params;// 参数条件
	private String url;
	private OnSuccessListencer listencer;

	public GetByAsyncTask setListencer(OnSuccessListencer listencer) {
		this.listencer = listencer;
		// Returns this instance, so calls can be chained.
		return this;
	}

	public void setParams(String params) {
		// Every space is removed, so a null argument throws. The two-argument constructor stores
		// params as given.
		this.params = params.replace(" ", "");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public GetByAsyncTask(String url) {
		this.url = url;
	}

	public GetByAsyncTask(String url, String params) {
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
			// With an empty url or params no request is made, and the listener still receives an
			// empty string.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
				result = NetUtil.getSend(url, params, "utf-8");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (listencer != null) {
				listencer.success(result);
			}
		}

	}

	public interface OnSuccessListencer {
		public void success(String result);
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
