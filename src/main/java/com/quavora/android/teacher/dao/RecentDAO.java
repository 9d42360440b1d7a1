/*
 * Keeps one latest-conversation row per contact in the recent table: saving writes the whole row,
 * and delRecent empties the table.
 */
package com.quavora.android.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavora.android.teacher.model.RecentItem;

/**
 * 最近会话表，每个 userId 一行
 */
public class RecentDAO {
	private DBHelper helper;

	public RecentDAO(Context context) {
		helper = new DBHelper(context);
	}

	/** 新增或替换该 userId 的会话 */
	public void saveRecent(RecentItem item) {
		ContentValues values = new ContentValues();
		values.put("userId", item.getUserId());
		values.put("headImg", item.getHeadImg());
		values.put("name", item.getName());
		values.put("message", item.getMessage());
		values.put("newNum", item.getNewNum());
		values.put("time", item.getTime());
		// Because userId is the primary key, saving for a known contact replaces the old row
		// outright, newNum included, instead of adding to it.
		helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_RECENT,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 删除全部会话 */
	public void delRecent(Context context) {
		helper.getWritableDatabase().delete(DBHelper.TABLE_RECENT, null, null);
	}
}
