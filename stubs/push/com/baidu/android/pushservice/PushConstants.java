/*
 * Stand-in for the Baidu push SDK, which cannot be had here. It does no networking;
 * these are only the broadcast actions and extras that the stand-in PushManager and
 * the app's receiver use.
 */
package com.baidu.android.pushservice;

/**
 * Unlike the Baidu SDK class, which also defines login types such as LOGIN_TYPE_API_KEY, this stub
 * has no login-type constants.
 */
public final class PushConstants {

	/** 绑定结果 */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** 推送来的消息 */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 通知被点击 */
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	/** ACTION_RECEIVE: String, METHOD_BIND */
	public static final String EXTRA_METHOD = "method";
	/** ACTION_RECEIVE: int, 0 = success */
	public static final String EXTRA_ERROR_CODE = "error_code";
	/** ACTION_RECEIVE: String, JSON {"appid":..,"user_id":..,"channel_id":..} */
	public static final String EXTRA_CONTENT = "content";

	public static final String METHOD_BIND = "method_bind";

	/** ACTION_MESSAGE: String, the message text */
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";

	/** ACTION_RECEIVER_NOTIFICATION_CLICK: String */
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

	private PushConstants() {
	}
}
