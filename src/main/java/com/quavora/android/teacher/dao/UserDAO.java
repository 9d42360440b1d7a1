/*
 * Stores contacts in the user table, grouped by grp. Whole lists are written in one transaction,
 * and updateUser first deletes the group it replaces. getUser reads one group back in insertion
 * order, and update changes a few columns on every row with a given userId.
 */
package com.quavora.android.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavora.android.teacher.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表
 */
public class UserDAO {
	private DBHelper helper;

	public UserDAO(Context context) {
		helper = new DBHelper(context);
	}

	/** 插入全部联系人 */
	public void addUser(List<User> list) {
		// addUser never deletes, so calling it twice with the same list stores every contact
		// twice.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			insert(db, list);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 取某一分组的联系人，按插入顺序 */
	public List<User> getUser(int group) {
		List<User> list = new ArrayList<User>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.TABLE_USER, null, "grp = ?",
				new String[] { String.valueOf(group) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				User u = new User();
				u.setUserId(c.getString(c.getColumnIndex("userId")));
				u.setChannelId(c.getString(c.getColumnIndex("channelId")));
				u.setNick(c.getString(c.getColumnIndex("nick")));
				u.setHeadIcon(c.getInt(c.getColumnIndex("headIcon")));
				u.setGroup(c.getInt(c.getColumnIndex("grp")));
				u.setPhone(c.getString(c.getColumnIndex("phone")));
				u.setFlag(c.getString(c.getColumnIndex("flag")));
				u.setId(c.getString(c.getColumnIndex("id")));
				list.add(u);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 用新列表替换某一分组（"1" 学生，"2" 教师） */
	public void updateUser(List<User> list, String group) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the insert share one transaction, so a failure leaves the previous
			// group in place. Each user is inserted with its own group, not with the group
			// argument.
			db.delete(DBHelper.TABLE_USER, "grp = ?", new String[] { group });
			insert(db, list);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 按 userId 更新昵称、channelId、头像和电话 */
	public void update(User u) {
		ContentValues values = new ContentValues();
		values.put("nick", u.getNick());
		values.put("channelId", u.getChannelId());
		values.put("headIcon", u.getHeadIcon());
		values.put("phone", u.getPhone());
		// grp, flag and id stay unchanged; the where clause matches every row with this userId, so
		// a contact stored in two groups is updated in both.
		helper.getWritableDatabase().update(DBHelper.TABLE_USER, values,
				"userId = ?", new String[] { u.getUserId() });
	}

	/**
	 * Expects the caller to have begun a transaction on db; committing is left to addUser and
	 * updateUser.
	 */
	private void insert(SQLiteDatabase db, List<User> list) {
		for (User u : list) {
			ContentValues values = new ContentValues();
			values.put("userId", u.getUserId());
			values.put("channelId", u.getChannelId());
			values.put("nick", u.getNick());
			values.put("headIcon", u.getHeadIcon());
			values.put("grp", u.getGroup());
			values.put("phone", u.getPhone());
			values.put("flag", u.getFlag());
			values.put("id", u.getId());
			db.insert(DBHelper.TABLE_USER, null, values);
		}
	}
}
