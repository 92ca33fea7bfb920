package com.cysabex.common.others.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Mirrors SQLiteOpenHelper's callbacks and uses the platform SQLiteDatabase type.
 */
public interface XySQLiteDaoInterface {

	/**
	 * 创建表
	 * 
	 * @param db
	 */
	public void onCreate(SQLiteDatabase db);

	/**
	 * 升级表属性
	 * 
	 * @param db
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
