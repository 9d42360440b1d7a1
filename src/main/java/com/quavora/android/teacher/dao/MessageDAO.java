/*
 * Appends chat messages to the message table, one row per call with no de-duplication, and can
 * delete the whole table.
 */
package com.quavora.android.teacher.dao;

import android.content.ContentValues;
import android.content.Context;

import com.quavora.android.teacher.model.MessageItem;

/**
 * 聊天记录表
 */
public class MessageDAO {
	private DBHelper helper;

	public MessageDAO(Context context) {
		helper = new DBHelper(context);
	}

	/** 保存与 userId 之间的一条消息 */
	public void saveMsg(String userId, MessageItem item) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("msgType", item.getMsgType());
		values.put("name", item.getName());
		values.put("time", item.getTime());
		values.put("message", item.getMessage());
		values.put("headImg", item.getHeadImg());
		// Stored as 1 or 0 to fit the INTEGER column.
		values.put("isComMeg", item.isComMeg() ? 1 : 0);
		values.put("isNew", item.getIsNew());
		// There is no transaction, so each call commits its row on its own.
		helper.getWritableDatabase().insert(DBHelper.TABLE_MESSAGE, null, values);
	}

	/** 删除全部聊天记录 */
	public void clear(Context context) {
		helper.getWritableDatabase().delete(DBHelper.TABLE_MESSAGE, null, null);
	}
}
