/*
 * Immutable row of the recent table. RecentDAO.saveRecent writes all six values, and since userId
 * is the table's key, a newer item for the same contact replaces the older one, newNum included.
 */
package com.quavora.android.teacher.model;

/**
 * 最近会话，每个联系人一条
 */
public class RecentItem {
	private String userId;
	private int headImg;
	private String name;
	private String message;
	private int newNum;
	private long time;

	public RecentItem(String userId, int headImg, String name, String message,
			int newNum, long time) {
		this.userId = userId;
		this.headImg = headImg;
		this.name = name;
		this.message = message;
		this.newNum = newNum;
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public int getHeadImg() {
		return headImg;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public int getNewNum() {
		return newNum;
	}

	public long getTime() {
		return time;
	}
}
