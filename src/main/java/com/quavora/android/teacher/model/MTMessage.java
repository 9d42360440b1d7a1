/*
 * Immutable holder for one message from the server with its content, time and sender; the
 * constructor fixes the values, and afterwards they are only read.
 */
package com.quavora.android.teacher.model;

/**
 * 服务器下发的一条短信
 */
public class MTMessage {
	private String id;
	private String content;
	private String time;
	private String from;

	public MTMessage(String id, String content, String time, String from) {
		this.id = id;
		this.content = content;
		this.time = time;
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getFrom() {
		return from;
	}
}
