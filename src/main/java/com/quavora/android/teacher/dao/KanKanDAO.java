/*
 * Caches items in the kankan table keyed by their numeric sid. Batches are upserted inside one
 * transaction and read back with the newest sid first. The MAX and MIN queries report the cached
 * range, and clear empties the table.
 */
package com.quavora.android.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavora.android.teacher.model.Kk;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻松一刻缓存表，以服务器编号 sid 为主键
 */
public class KanKanDAO {
	private DBHelper helper;

	public KanKanDAO(Context context) {
		helper = new DBHelper(context);
	}

	/** 新增或替换（按 sid） */
	public void save(List<Kk> list) {
		// The single transaction makes each batch all or nothing: if Long.parseLong meets a
		// non-numeric sid, the exception skips setTransactionSuccessful, and endTransaction rolls
		// back every row of the batch.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Kk k : list) {
				ContentValues values = new ContentValues();
				values.put("sid", Long.parseLong(k.getSid()));
				values.put("id", k.getId());
				values.put("author", k.getAuthor());
				values.put("txt", k.getTxt());
				values.put("time", k.getTime());
				// A sid that is already cached is replaced, so saving the same page twice leaves
				// one row per sid.
				db.insertWithOnConflict(DBHelper.TABLE_KANKAN, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 全部缓存，sid 大的在前 */
	public List<Kk> get() {
		List<Kk> list = new ArrayList<Kk>();
		Cursor c = helper.getReadableDatabase().query(DBHelper.TABLE_KANKAN,
				null, null, null, null, null, "sid DESC");
		try {
			while (c.moveToNext()) {
				// The arguments follow the Kk constructor order of id, author, txt, time and then
				// sid, which is read back as its decimal text.
				list.add(new Kk(c.getString(c.getColumnIndex("id")), c
						.getString(c.getColumnIndex("author")), c.getString(c
						.getColumnIndex("txt")), c.getString(c
						.getColumnIndex("time")), c.getString(c
						.getColumnIndex("sid"))));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 最大 sid，无缓存时为 0 */
	public int getMaxId() {
		// IFNULL turns the NULL that MAX returns on an empty table into 0, so queryInt always has
		// a value to read.
		return queryInt("SELECT IFNULL(MAX(sid), 0) FROM " + DBHelper.TABLE_KANKAN);
	}

	/** 最小 sid，无缓存时为 0 */
	public int getMinId() {
		return queryInt("SELECT IFNULL(MIN(sid), 0) FROM " + DBHelper.TABLE_KANKAN);
	}

	/** 清除缓存 */
	public void clear() {
		helper.getWritableDatabase().delete(DBHelper.TABLE_KANKAN, null, null);
	}

	private int queryInt(String sql) {
		Cursor c = helper.getReadableDatabase().rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}
}
