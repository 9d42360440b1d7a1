/*
 * Mutable contact record whose fields mirror the user table columns, with group stored in grp.
 * UserDAO.getUser builds instances through the empty constructor and the setters. Insertion reads
 * every getter, while UserDAO.update writes only nick, channelId, headIcon and phone.
 */
package com.quavora.android.teacher.model;

/**
 * 联系人（学生、教师、系统帐号）
 */
public class User {
	private String userId;
	/**
	 * When this is not null, QunAdapter appends it to the nick in the row label.
	 */
	private String channelId;
	private String nick;
	private int headIcon;
	/** 分组：1 学生，2 教师，0 自己与系统帐号 */
	private int group;
	private String phone;
	private String flag;
	private String id;

	/**
	 * Leaves the strings null and the numbers 0, so a group that is never set reads as 0.
	 */
	public User() {
	}

	public User(String userId, String channelId, String nick, int headIcon,
			int group, String phone, String flag, String id) {
		this.userId = userId;
		this.channelId = channelId;
		this.nick = nick;
		this.headIcon = headIcon;
		this.group = group;
		this.phone = phone;
		this.flag = flag;
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(int headIcon) {
		this.headIcon = headIcon;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
