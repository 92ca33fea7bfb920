/*
 * Thin wrapper that passes close, transaction begin and end, and reference release straight
 * through to the held Android database.
 */
package com.cysabex.common.others.db;

/**
 * 数据库包装类
 * 
 * 
 */
public class SQLiteDatabase {

	private android.database.sqlite.SQLiteDatabase realDb;

	public SQLiteDatabase(android.database.sqlite.SQLiteDatabase realDb) {
		this.realDb = realDb;
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {
		realDb.close();
	}

	/**
	 * 数据库开始一个事务
	 */
	public void beginTransaction() {
		realDb.beginTransaction();
	}

	/**
	 * 数据库结束一个事务
	 */
	public void endTransaction() {
		realDb.endTransaction();
	}

	public void wrap() {
		// Drops one reference on the held database; once no references remain, the database
		// closes.
		realDb.releaseReference();
	}
}
