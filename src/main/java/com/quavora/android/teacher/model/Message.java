/*
 * Immutable chat message from a push, carrying the sender id, nick, text and head image number.
 * PushMessageReceiver gets instances from Commond.getMessage and passes them to each handler's
 * onMessage.
 */
package com.quavora.android.teacher.model;

/**
 * 推送来的聊天消息
 */
public class Message {
	private String user_id;
	private String nick;
	private String message;
	private int head_id;

	public Message(String user_id, String nick, String message, int head_id) {
		this.user_id = user_id;
		this.nick = nick;
		this.message = message;
		this.head_id = head_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNick() {
		return nick;
	}

	public String getMessage() {
		return message;
	}

	public int getHead_id() {
		return head_id;
	}
}
