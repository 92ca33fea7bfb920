/*
 * Manages the local SQLite file "cysabex.db". On first open it creates the information, dialogue,
 * group, message, unread and notification tables from fixed SQL strings. When the stored version
 * is lower, it drops the tables through deleteDB and rebuilds them with onCreate. The clearing and
 * counting methods take an open database from the caller, check each table with tabIsExist, and
 * normally end by closing that database, so the caller must open a new one afterwards.
 */
package com.cysabex.common.others.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates and clears the tables of "cysabex.db". The explicit import of Android's SQLiteDatabase
 * takes precedence over the same-package class of that name, so every method here works on the
 * platform type.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	
	// 数据库名字
	public final static String	DBNAME			= "cysabex.db";
	// 版本
	public final static int		VERSION			= 5;
	/**
	 * "_id INTEGER PRIMARY KEY" makes _id the SQLite rowid, so an insert that leaves it out gets
	 * the next id automatically; the same holds for every table below.
	 */
	private final static String	INFORMATION		= "create table "
														+ SqLiteBean.information
														+ "(_id INTEGER PRIMARY KEY,info_id TEXT,info_title TEXT,info_time TEXT,info_img TEXT)";

	private final static String	INFORMATIONNEXUS	= "create table "
														+ SqLiteBean.informationnexus
														+ "(_id INTEGER PRIMARY KEY,info_group TEXT,info_time TEXT)";

	// "通讯录离线对话"
	private final static String	DIALOGUE		= "create table "
														+ SqLiteBean.dialogue
														+ "(_id INTEGER PRIMARY KEY,user_name TEXT,user_rname TEXT,dialog_content TEXT,dialog_time TEXT,dialog_file TEXT,dialog_type TEXT,dialog_origin TEXT)";

	// 通讯录 "联系人离线对话"
	private final static String	DIALOGUECOL		= "create table "
														+ SqLiteBean.dialoguecol
														+ "(_id INTEGER PRIMARY KEY,user_name TEXT,user_rname TEXT,dialog_content TEXT,dialog_time TEXT,dialog_file TEXT,dialog_type TEXT,dialog_origin TEXT)";

	// "离线群离线对话"
	private final static String	GROUP			= "create table "
														+ SqLiteBean.group
														+ "(_id INTEGER PRIMARY KEY,group_name TEXT,roomMessageId INTEGER,user_name TEXT,friend_name TEXT,time TEXT,content TEXT,origin TEXT)";

	// 离线活动参与人
	private final static String	dialogSpam		= "create table "
														+ SqLiteBean.dialogSpam
														+ "(_id INTEGER PRIMARY KEY,group_userName TEXT,group_userId TEXT,createTime TEXT,createName TEXT,createId TEXT)";

	// "信息显示"
	private final static String	MESSAGE			= "create table "
														+ SqLiteBean.message
														+ "(_id INTEGER PRIMARY KEY,userName TEXT,r_userName TEXT,time TEXT,conn INTEGER,content TEXT,dispalytype INTEGER)";

	// 创建
	private static final String NEW_DIALOGUE = "create table cysabex_new_dialogue(_id INTEGER PRIMARY KEY,nid INTEGER,fromid TEXT,toid TEXT,content TEXT,time TEXT,type TEXT)";

	/**
	 * This table name is a literal, not a SqLiteBean field, so the existence checks in
	 * deleteDBdialogue, queryDBdialog and deleteDB repeat the same literal and must be changed
	 * together with it.
	 */
	private static final String NEW_COLLECT_DIALOGUE = "create table cysabex_collect_new_dialogue(_id INTEGER PRIMARY KEY,nid INTEGER,fromid TEXT,toid TEXT,content TEXT,time TEXT,type TEXT)";
	
	/**
	 * The table name is repeated as a literal in deleteDB, which drops it on upgrade.
	 */
	private static final String MESSAGE_NUREAD = "create table cysabex_unread_information(_id INTEGER PRIMARY KEY,unraduserid TEXT,unreadnum INTEGER)";
	
	//通知系统
	public static final String NOTIFYCATION = "create table notification (id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id TEXT,title TEXT,content TEXT,activity TEXT,notificationActionType INTEGER,update_time TEXT)";

	/**
	 * Nothing is opened here; the first getWritableDatabase or getReadableDatabase call opens the
	 * file and runs onCreate or onUpgrade.
	 */
	public DBOpenHelper(Context context) {
		// 第一个参数是上下文 第二个参数是数据库名字 第三个参数是创建游标 一般都是null 第四个参数是数据库版本
		super(context, DBNAME, null, VERSION);
	}

	// 数据库创建时第一次调用，只执行一次
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One try covers every statement, so an SQLException stops the remaining creates. Because
		// the exception is caught, onCreate returns normally and the helper still records the
		// version with only part of the tables present.
		try {
			db.execSQL(INFORMATION);
			db.execSQL(DIALOGUE);
			db.execSQL(INFORMATIONNEXUS);
			db.execSQL(DIALOGUECOL);
			db.execSQL(GROUP);
			db.execSQL(dialogSpam);
			db.execSQL(MESSAGE);
			db.execSQL(NEW_DIALOGUE);
			db.execSQL(NEW_COLLECT_DIALOGUE);
			db.execSQL(MESSAGE_NUREAD);
			//通知消息存储表
			db.execSQL(NOTIFYCATION);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 当数据库版本比之前大的时候调用 ，只执行一次
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is lost on upgrade, since the tables are dropped and recreated empty
		// rather than migrated.
		Log.e("更新表", NEW_DIALOGUE);
		deleteDB(db);
		onCreate(db);
	}

	// 清空离线消息数据
	public void deleteDBdialogue(SQLiteDatabase db) {
		try {
			// The existence check keeps a missing table from throwing; "delete from" with no where
			// clause empties the rows but keeps the table.
			if (tabIsExist("cysabex_new_dialogue", db)) {
				String sql = "delete from cysabex_new_dialogue";
				db.execSQL(sql);
			}
			if (tabIsExist("cysabex_collect_new_dialogue", db)) {
				String sql = "delete from cysabex_collect_new_dialogue";
				db.execSQL(sql);
			}
			// The close is reached only when both deletes succeed; the caller's handle is unusable
			// after it.
			db.close();
		} catch (Exception e) {

		}
	}
	
	// 清空行业动态数据
		public void deleteDBinformation(SQLiteDatabase db) {
			try {
				if (tabIsExist(SqLiteBean.information, db)) {
					String sql = "delete from "+SqLiteBean.information;
					db.execSQL(sql);
				}
				if (tabIsExist(SqLiteBean.informationnexus, db)) {
					String sql = "delete from "+SqLiteBean.informationnexus;
					db.execSQL(sql);
				}
				db.close();
			} catch (Exception e) {

			}
		}

	/**
	 * Returns 1 if either table has at least one row, and 0 if both are empty or if either query
	 * throws, for example on a missing table. With 0 information rows and 3 nexus rows the result
	 * is 1.
	 */
	public int queryDBinformation(SQLiteDatabase db) {
		// 通过游标查询
		Cursor cursor = null;
		Cursor cursor_informationnexus = null;
		// Starts at 1, so the result stays 1 unless the emptiness check or the catch resets it.
		int falg = 1;
		try {
			try {
				cursor = db.query(SqLiteBean.information, null, null, null,
						null, null, null);
				cursor_informationnexus = db.query(SqLiteBean.informationnexus,
						null, null, null, null, null, null);
				if (cursor.getCount() == 0 && cursor_informationnexus.getCount() == 0) {
					falg = 0;
				}
			} catch (Exception e) {
				falg = 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor_informationnexus != null) {
				cursor_informationnexus.close();
			}
			// The database is closed in the finally block, even after a failed query, so the
			// caller's handle is spent either way.
			if (db != null) {
				db.close();
			}
		}
		return falg;
	}

	/**
	 * Same rule as queryDBinformation but on the two new-dialogue tables. The returns sit inside
	 * try, and the finally block closes the cursors and the database before the value reaches the
	 * caller.
	 */
	public int queryDBdialog(SQLiteDatabase db) {
		// 通过游标查询
		Cursor cursor = null;
		Cursor cysabex_Dialoguecol = null;
		try {
			try {
				cursor = db.query("cysabex_new_dialogue", null, null, null,
						null, null, null);
				cysabex_Dialoguecol = db.query("cysabex_collect_new_dialogue",
						null, null, null, null, null, null);
				if (cursor.getCount() == 0 && cysabex_Dialoguecol.getCount() == 0) {
					return 0;
				} else {
					return 1;
				}
			} catch (Exception e) {
				return 0;
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			if (cysabex_Dialoguecol != null) {
				cysabex_Dialoguecol.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	// 清空所有数据库数据,并删除表
	public void deleteDB(SQLiteDatabase db) {
		try {
			if (tabIsExist(SqLiteBean.information, db)) {
				String sql = "drop table " + SqLiteBean.information;
				db.execSQL(sql);
			}
			if (tabIsExist(SqLiteBean.dialogue, db)) {
				String sql = "drop table " + SqLiteBean.dialogue;
				db.execSQL(sql);
			}
			if (tabIsExist(SqLiteBean.informationnexus, db)) {
				String sql = "drop table " + SqLiteBean.informationnexus;
				db.execSQL(sql);
			}
			if (tabIsExist(SqLiteBean.dialoguecol, db)) {
				String sql = "drop table " + SqLiteBean.dialoguecol;
				db.execSQL(sql);
			}
			if (tabIsExist(SqLiteBean.group, db)) {
				String sql = "drop table " + SqLiteBean.group;
				db.execSQL(sql);
			}
			if (tabIsExist(SqLiteBean.dialogSpam, db)) {
				String sql = "drop table " + SqLiteBean.dialogSpam;
				db.execSQL(sql);
			}
			if (tabIsExist(SqLiteBean.message, db)) {
				String sql = "drop table " + SqLiteBean.message;
				db.execSQL(sql);
			}
			if (tabIsExist("cysabex_new_dialogue", db)) {
				String sql = "drop table cysabex_new_dialogue";
				db.execSQL(sql);
			}
			if (tabIsExist("cysabex_unread_information", db)) {
				String sql = "drop table cysabex_unread_information";
				db.execSQL(sql);
			}
			if (tabIsExist("cysabex_collect_new_dialogue", db)) {
				String sql = "drop table cysabex_collect_new_dialogue";
				db.execSQL(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("删除表", NEW_DIALOGUE);
	}

	// 查询表在数据库中是否存在
	public boolean tabIsExist(String tabName, SQLiteDatabase db) {
		boolean result = false;
		// A null name, or any query error, gives false. The name is trimmed first, so "
		// cysabex_group " matches cysabex_group.
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// count(*) always yields one row, so moveToNext succeeds whenever the query runs.
			// Apart from the trim, the name must match exactly as stored.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return result;
	}

}
