/*
 * Base activity that shows a network-error bar while the connection is lost, and turns pushed chat
 * messages into stored records plus a status-bar notification. A connectivity receiver is
 * registered in onStart and unregistered in onStop, and each broadcast it gets drives onNetChange.
 * Between onResume and onPause the activity sits in PushMessageReceiver's shared handler list.
 * onMessage posts each pushed message to a Handler, which saves it through the two DAOs fetched in
 * onCreate and then calls showNotify. Subclasses must assign mNetErrorView before onStart, because
 * onNetChange uses it without a check.
 */
package com.quavora.android.teacher.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.dao.MessageDAO;
import com.quavora.android.teacher.dao.RecentDAO;
import com.quavora.android.teacher.model.MessageItem;
import com.quavora.android.teacher.model.RecentItem;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.service.PushMessageReceiver;
import com.quavora.android.teacher.util.NetUtil;

public abstract class BaseActivity extends Activity implements
		PushMessageReceiver.EventHandler {

	private static final int NEW_MESSAGE = 0;

	public static final int NEW_FRIEND = 1;


	/**
	 * Assigned by the subclass (KKActivity sets it while building its views); made visible when
	 * the connection drops and gone when it returns.
	 */
	public View mNetErrorView;
	private MessageDAO mMsgDB;
	private RecentDAO mRecentDB;
	private JxtApplication application;

	/**
	 * Only the connectivity action is acted on; any other action that reaches this receiver is
	 * ignored.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				onNetChange(NetUtil.isNetConnected(context));
			}
		}
	};

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			mNetErrorView.setVisibility(View.VISIBLE);
		} else {
			mNetErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both DAOs come from the application singleton, so every activity built on this class
		// writes into the same stores; the handler relies on them being set here before any
		// message arrives.
		application = JxtApplication.getInstance();

		
		mMsgDB = application.getMessageDB();
		mRecentDB = application.getRecentDB();
		
	}

	/**
	 * Created on the activity's main thread, so pushed messages handed over by onMessage are saved
	 * and notified there rather than on the thread that delivered them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_MESSAGE: {
				com.quavora.android.teacher.model.Message msgItem = (com.quavora.android.teacher.model.Message) msg.obj;
				String fromId = msgItem.getUser_id();
				String alias = msgItem.getNick();
				String text = msgItem.getMessage();
				int avatar = msgItem.getHead_id();
				// The message is stored under the sender id, and a recent-contact entry with the
				// same sender, avatar, nick and text replaces or joins the recent list through
				// saveRecent.
				MessageItem item = new MessageItem(1,
						alias, System.currentTimeMillis(), text, avatar, true,
						1);
				// save in db
				mMsgDB.saveMsg(fromId, item);
				RecentItem recentItem = new RecentItem(fromId, avatar, alias,
						text, 0, System.currentTimeMillis());
				mRecentDB.saveRecent(recentItem);
				showNotify(msgItem);
			}
				break;
			default:
				break;
			}
		};
	};

	private void showNotify(com.quavora.android.teacher.model.Message message) {
		// mNewNum is a static counter shared by every instance, so the title shows the running
		// total kept there; after three increments it shows the user's nick followed by 3.
		PushMessageReceiver.mNewNum++;
		JxtApplication app = JxtApplication.getInstance();
		int icon = R.drawable.notify_newmessage;// 通知图标
		CharSequence tickerText = message.getNick() + ":"
				+ message.getMessage(); // 状态栏标题
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all, and the default
		// vibration is added on top.
		notification.flags = Notification.FLAG_NO_CLEAR;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.contentView = null;
		Intent intent = new Intent(app, MainTabActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(app, 0, intent,
				0);
		notification.setLatestEventInfo(
				app,
				app.getSpUtil().getNick()+" ("
						+ PushMessageReceiver.mNewNum + "条新消息)", tickerText,
				contentIntent);
		// The notification id is fixed at NEW_MESSAGE (0), so each new message replaces the
		// previous notification instead of adding another.
		app.getNotificationManager().notify(NEW_MESSAGE, notification);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, intentFilter);

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Registration follows the foreground state: a paused activity stops receiving pushes, and
		// onPause removes this same instance.
		PushMessageReceiver.ehList.add(this);// 监听推送的消息
	}

	@Override
	protected void onPause() {
		super.onPause();
		PushMessageReceiver.ehList.remove(this);// 移除监听推送的消息
	}

	@Override
	protected void onStop() {
		// Unregistering here pairs with the registration in onStart; an unmatched unregister would
		// throw IllegalArgumentException.
		unregisterReceiver(netReceiver);
		super.onStop();
	}

	@Override
	public void onBind(String method, int errorCode, String content) {
	}

	@Override
	public void onMessage(com.quavora.android.teacher.model.Message message) {
		// obtainMessage takes a pooled Message; the pushed object travels in obj and is cast back
		// in handleMessage.
		Message msg = handler.obtainMessage(NEW_MESSAGE);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onNotify(String title, String content) {

	}

	@Override
	public void onNewFriend(User user) {

	}


}
