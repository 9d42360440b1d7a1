/*
 * Keeps a process-wide reference to the Application and creates, on first request, a single
 * preference helper, one of each DAO and the notification manager. getInstance returns non-null
 * only after the system has run onCreate, so static callers such as broadcast receivers depend on
 * that having happened.
 */
package com.quavora.android.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.quavora.android.teacher.dao.MessageDAO;
import com.quavora.android.teacher.dao.RecentDAO;
import com.quavora.android.teacher.dao.UserDAO;
import com.quavora.android.teacher.util.SharePreferenceUtil;

/**
 * 全局 Application，持有偏好设置、各 DAO 与通知管理器，首次使用时创建
 */
public class JxtApplication extends Application {
	private static final String SP_FILE_NAME = "jxt_teacher";

	/**
	 * Assigned in onCreate; any call to getInstance before that returns null.
	 */
	private static JxtApplication mApplication;

	private SharePreferenceUtil mSpUtil;
	private UserDAO mUserDB;
	private MessageDAO mMsgDB;
	private RecentDAO mRecentDB;
	private NotificationManager mNotificationManager;

	public static JxtApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

	/**
	 * Each getter is synchronized, so two threads asking at the same time still share one
	 * instance.
	 */
	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
		}
		return mSpUtil;
	}

	public synchronized UserDAO getUserDB() {
		if (mUserDB == null) {
			mUserDB = new UserDAO(this);
		}
		return mUserDB;
	}

	public synchronized MessageDAO getMessageDB() {
		if (mMsgDB == null) {
			mMsgDB = new MessageDAO(this);
		}
		return mMsgDB;
	}

	public synchronized RecentDAO getRecentDB() {
		if (mRecentDB == null) {
			mRecentDB = new RecentDAO(this);
		}
		return mRecentDB;
	}

	public synchronized NotificationManager getNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}
}
