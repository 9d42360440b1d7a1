/*
 * Immutable holder for one cached item whose fields are set only by the constructor, in the order
 * id, author, txt, time, sid. sid is kept as text, while KanKanDAO parses it as a long when
 * saving.
 */
package com.quavora.android.teacher.model;

/**
 * 轻松一刻的一条内容，sid 为服务器编号
 */
public class Kk {
	private String id;
	private String author;
	private String txt;
	private String time;
	private String sid;

	public Kk(String id, String author, String txt, String time, String sid) {
		this.id = id;
		this.author = author;
		this.txt = txt;
		this.time = time;
		this.sid = sid;
	}

	public String getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getTxt() {
		return txt;
	}

	public String getTime() {
		return time;
	}

	public String getSid() {
		return sid;
	}
}
