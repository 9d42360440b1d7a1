/*
 * Toggles one view on each broadcast: it is visible when NetUtil reports no connection and gone
 * otherwise. setView must be called before the first broadcast arrives, because onReceive uses the
 * view directly.
 */
package com.quavora.android.teacher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavora.android.teacher.util.NetUtil;

/**
 * 网络变化广播接收者：无网络时显示提示条，有网络时隐藏
 */
public class NetReceiver extends BroadcastReceiver {
	private View view;

	public void setView(View view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetUtil.isNetConnected(context)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
