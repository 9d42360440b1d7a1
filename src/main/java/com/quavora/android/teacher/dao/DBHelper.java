/*
 * Defines the SQLite file and creates its four tables when the file is first made; each DAO opens
 * its own helper on the same file. onCreate runs only when no database exists yet, so a schema
 * change here reaches an existing database only through a higher DB_VERSION and onUpgrade.
 */
package com.quavora.android.teacher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：联系人、聊天记录、最近会话、轻松一刻缓存
 */
class DBHelper extends SQLiteOpenHelper {
	static final String DB_NAME = "jxt_teacher.db";
	static final int DB_VERSION = 1;

	static final String TABLE_USER = "user";
	static final String TABLE_MESSAGE = "message";
	static final String TABLE_RECENT = "recent";
	static final String TABLE_KANKAN = "kankan";

	DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// grp：1 学生，2 教师，0 自己与系统帐号
		db.execSQL("CREATE TABLE " + TABLE_USER
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, channelId TEXT, nick TEXT,"
				+ " headIcon INTEGER, grp INTEGER, phone TEXT, flag TEXT, id TEXT)");
		// isComMeg：1 收到，0 发出
		db.execSQL("CREATE TABLE " + TABLE_MESSAGE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, msgType INTEGER, name TEXT,"
				+ " time INTEGER, message TEXT, headImg INTEGER, isComMeg INTEGER, isNew INTEGER)");
		// userId as the primary key lets RecentDAO's replace-on-conflict keep one row per contact;
		// kankan does the same with sid.
		db.execSQL("CREATE TABLE " + TABLE_RECENT
				+ " (userId TEXT PRIMARY KEY, headImg INTEGER, name TEXT, message TEXT,"
				+ " newNum INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_KANKAN
				+ " (sid INTEGER PRIMARY KEY, id TEXT, author TEXT, txt TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
