/*
 * Immutable record of one stored chat message that matches the columns of the message table.
 * MessageDAO.saveMsg copies each getter into its column, turning isComMeg into 1 or 0 and storing
 * isNew and time as given.
 */
package com.quavora.android.teacher.model;

/**
 * 保存在本地的一条聊天记录
 */
public class MessageItem {
	private int msgType;
	private String name;
	private long time;
	private String message;
	private int headImg;
	/** true：收到的消息，false：发出的消息 */
	private boolean isComMeg;
	/** 1：未读 */
	private int isNew;

	public MessageItem(int msgType, String name, long time, String message,
			int headImg, boolean isComMeg, int isNew) {
		this.msgType = msgType;
		this.name = name;
		this.time = time;
		this.message = message;
		this.headImg = headImg;
		this.isComMeg = isComMeg;
		this.isNew = isNew;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public int getHeadImg() {
		return headImg;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public int getIsNew() {
		return isNew;
	}
}
