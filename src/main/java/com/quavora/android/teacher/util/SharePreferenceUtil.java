/*
 * Wraps one private SharedPreferences file, named by the caller, with typed getters and setters
 * for account, school and notification values. Each setter puts its value through the editor made
 * in the constructor and commits at once, so the value is written when the setter returns. Getters
 * fall back to a per-key default when the key is absent.
 */
package com.quavora.android.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基本数据存储
 * 
 */
public class SharePreferenceUtil {

	private SharedPreferences sp;
	/**
	 * One editor serves every setter. Each commit writes what is pending on it, which is only the
	 * value just put, because every setter commits straight away.
	 */
	private SharedPreferences.Editor editor;
	public static final String MESSAGE_NOTIFY_KEY = "message_notify";
	public static final String MESSAGE_SOUND_KEY = "message_sound";
	public static final String SHOW_HEAD_KEY = "show_head";

	/**
	 * 文件名
	 * 
	 * @param context
	 * @param fileName
	 */
	public SharePreferenceUtil(Context context, String fileName) {
		// MODE_PRIVATE limits the file to this app. Callers must pass the same fileName to see the
		// same values.
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void setAppId(String appid) {
		this.editor.putString("appid", appid);
		this.editor.commit();
	}

	public String getAppId() {
		return sp.getString("appid", "");
	}

	public void setUserId(String userId) {
		this.editor.putString("userId", userId);
		this.editor.commit();
	}

	public String getUserId() {
		return sp.getString("userId", "");
	}

	public void setChannelId(String channelId) {
		// Keys are case-sensitive, and this one starts with a capital letter, unlike the others.
		this.editor.putString("ChannelId", channelId);
		this.editor.commit();
	}

	public String getChannelId() {
		return sp.getString("ChannelId", "");
	}

	public void setNick(String nick) {
		this.editor.putString("nick", nick);
		this.editor.commit();
	}

	public String getNick() {
		// Unlike the other string getters, a missing nick yields "way" rather than an empty
		// string.
		return sp.getString("nick", "way");
	}

	public int getHeadIcon() {
		return sp.getInt("headIcon", 0);
	}

	public void setHeadIcon(int icon) {
		this.editor.putInt("headIcon", icon);
		this.editor.commit();
	}

	public void setTag(String tag) {
		this.editor.putString("tag", tag);
		this.editor.commit();
	}

	public String getTag() {
		return sp.getString("tag", "");
	}

	public boolean getMsgNotify() {
		// Notification defaults to off, while sound and head display default to on.
		return sp.getBoolean(MESSAGE_NOTIFY_KEY, false);
	}

	public void setMsgNotify(boolean isChecked) {
		this.editor.putBoolean(MESSAGE_NOTIFY_KEY, isChecked);
		this.editor.commit();
	}

	public boolean getMsgSound() {
		return sp.getBoolean(MESSAGE_SOUND_KEY, true);
	}

	public void setMsgSound(boolean isChecked) {
		this.editor.putBoolean(MESSAGE_SOUND_KEY, isChecked);
		this.editor.commit();
	}

	public String getPhone() {
		return sp.getString("phone", "");
	}

	public void setPhone(String phone) {
		this.editor.putString("phone", phone);
		this.editor.commit();
	}

	public boolean getShowHead() {
		return sp.getBoolean(SHOW_HEAD_KEY, true);
	}

	public void setShowHead(boolean isChecked) {
		this.editor.putBoolean(SHOW_HEAD_KEY, isChecked);
		this.editor.commit();
	}

	public int getFaceEffect() {
		return sp.getInt("face_effects", 3);
	}

	public void setFaceEffect(int effect) {
		// Out-of-range values are replaced by the default 3, so only 0 to 11 are stored.
		// setFaceEffect(12) stores 3, and setFaceEffect(11) stores 11.
		if (effect < 0 || effect > 11) {
			effect = 3;
		}
		this.editor.putInt("face_effects", effect);
		this.editor.commit();
	}

	public void setSpnumber(String spnumber) {
		this.editor.putString("spnumber", spnumber);
		this.editor.commit();
	}

	public String getSpnumber() {
		return sp.getString("spnumber", "");
	}

	public void setTcid(String tcid) {
		this.editor.putString("tcid", tcid);
		this.editor.commit();
	}

	public String getTcid() {
		return sp.getString("tcid", "");
	}

	public void setSchid(String schid) {
		this.editor.putString("schid", schid);
		this.editor.commit();
	}

	public String getSchid() {
		return sp.getString("schid", "");
	}

	public void setSchool(String school) {
		this.editor.putString("school", school);
		this.editor.commit();
	}

	public String getSchool() {
		return sp.getString("school", "");
	}

	public void setClassInfo(String info) {
		this.editor.putString("classinfo", info);
		this.editor.commit();
	}

	public String getClassInfo() {
		return sp.getString("classinfo", "");
	}

	public void setDevice(String device) {
		this.editor.putString("device", device);
		this.editor.commit();
	}

	public String getDevice() {
		return sp.getString("device", "");
	}
}
