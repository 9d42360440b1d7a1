/*
 * Turns push-service and connectivity broadcasts into calls on every EventHandler in the static
 * ehList. A successful bind result is parsed, and its appid, user_id and channel_id are saved
 * through the application's preference helper before handlers receive onBind. Push text is parsed
 * by Commond.getMessage and delivered as onMessage, notification clicks become onNotify, and
 * connectivity changes become onNetChange with the current state.
 */
package com.quavora.android.teacher.service;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.model.Message;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.util.Commond;
import com.quavora.android.teacher.util.L;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;

/**
 * 推送广播接收者：绑定结果、推送消息、通知点击和网络变化，转发给 ehList 中的监听者
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = "PushMessageReceiver";

	/** 当前监听推送的界面 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();
	/** 新消息条数 */
	public static int mNewNum = 0;

	public interface EventHandler {
		void onMessage(Message message);

		void onBind(String method, int errorCode, String content);

		void onNotify(String title, String content);

		void onNetChange(boolean isNetConnected);

		void onNewFriend(User u);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushConstants.ACTION_RECEIVE.equals(action)) {
			// 绑定结果
			String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
			// A missing error code defaults to 0, which the check below treats as success.
			int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			String content = intent.getStringExtra(PushConstants.EXTRA_CONTENT);
			L.i(TAG, "onBind method=" + method + " errorCode=" + errorCode + " content=" + content);
			// Only a successful bind is saved. Malformed content is logged and nothing is saved,
			// but handlers are still notified with the raw values.
			if (errorCode == 0 && PushConstants.METHOD_BIND.equals(method)) {
				try {
					JSONObject json = new JSONObject(content);
					SharePreferenceUtil spUtil = JxtApplication.getInstance().getSpUtil();
					spUtil.setAppId(json.getString("appid"));
					spUtil.setUserId(json.getString("user_id"));
					spUtil.setChannelId(json.getString("channel_id"));
				} catch (JSONException e) {
					L.i(TAG, "bind content error: " + e.getMessage());
				}
			}
			// 复制一份再遍历，监听者可能在回调里移除自己
			for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
				handler.onBind(method, errorCode, content);
			}
		} else if (PushConstants.ACTION_MESSAGE.equals(action)) {
			// 推送消息
			String text = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
			L.i(TAG, "onMessage " + text);
			Message message;
			try {
				message = Commond.getMessage(text);
			} catch (JSONException e) {
				L.i(TAG, "message parse error: " + e.getMessage());
				// A push that cannot be parsed is logged and dropped; no handler is called.
				return;
			}
			for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
				handler.onMessage(message);
			}
		} else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
			// 通知点击
			String title = intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE);
			String content = intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT);
			for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
				handler.onNotify(title, content);
			}
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			// 网络变化
			boolean isNetConnected = NetUtil.isNetConnected(context);
			for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
				handler.onNetChange(isNetConnected);
			}
		}
	}
}
