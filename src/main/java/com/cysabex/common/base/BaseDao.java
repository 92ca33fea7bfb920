/*
 * Base for database access objects. Each instance gets the SQLite helper singleton for its context
 * and keeps the helper's context and an optional table name. Subclasses share the static database
 * handle and the cursor field through helpers. These helpers count matching rows, check whether a
 * column or trigger exists, read the largest recordId and turn page numbers into row offsets. The
 * save-data listener methods are empty for subclasses to override.
 */
package com.cysabex.common.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.others.db.XySQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base DAO over the helper singleton of the user logged in now. The save-listener methods do nothing here.
 */
public class BaseDao implements BaseService.SaveServiceDataListener{
	private XySQLiteOpenHelper helper;

	private final String TAG = getClass().getName();
	
	/**
	 * The field is static, so one handle is shared by all DAO instances; dataExists without a db
	 * argument and getInsertRecordId both query through it.
	 */
	protected static SQLiteDatabase database;
	protected final static int VERSION = 7;
	protected String tableName;
	
	//事务锁
	AtomicInteger syncW = new AtomicInteger();
	
	protected int result;
	protected boolean resultBoolean;
	/**
	 * Shared by the instance query helpers, each of which assigns it and closes it before
	 * returning.
	 */
	protected Cursor cursor;
	protected BaseService.SaveServiceDataListener saveListener;
	protected Context mContext;
	
	public BaseDao(Context context){
		helper = XySQLiteOpenHelper.getInstance(context);
		// Keeps the helper's context rather than the argument; getWritableDatabase and
		// getReadableDatabase look the helper up again with it.
		mContext = helper.getContext();
	}
	
	public BaseDao(Context context, String tableName){
		helper = XySQLiteOpenHelper.getInstance(context);
		mContext = helper.getContext();
		this.tableName = tableName;
	}
	
	//上拉加载复用
	public String getPageStart(int pn){
		// Turns a 1-based page number into a row offset: page 3 with page size 10 gives "20", and
		// page 1 gives "0".
		return String.valueOf(((pn-1)*BaseBo.pageSizeNum));
	}
	
	public boolean dataExists(String tableName, String columnKey, String columnValue){
		// Table and column names are joined into the SQL text; only the value is bound as a
		// parameter.
		cursor = database.rawQuery("select count(*) as num from "+tableName + " where "+columnKey+"=?", new String[]{columnValue});
		int num = 0;
    	if (cursor.moveToNext()) {
    		num = cursor.getInt(cursor.getColumnIndex("num"));
    	}
    	cursor.close();
		// True when at least one row matches.
		return num<=0?false:true;
	}
	
	public boolean dataExists(String tableName, String columnKey, String columnValue, SQLiteDatabase db){
		// Same count query, but run on the database the caller passes in rather than the shared
		// static one.
		cursor = db.rawQuery("select count(*) as num from "+tableName + " where "+columnKey+"=?", new String[]{columnValue});
		int num = 0;
    	if (cursor.moveToNext()) {
    		num = cursor.getInt(cursor.getColumnIndex("num"));
    	}
    	cursor.close();
		return num<=0?false:true;
	}
	
	/**
	 * @Title: checkColumnExist 
	 * @Description: 判断数据表中字段是否存在
	 *@param db
	 *@param tableName 表名
	 *@param columnName 列名
	 *@return 存在返回：true，否则返回：false
	 */
		protected static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName){
	    boolean result = false ;
	    Cursor cursor = null ;
	    try{
	        // LIMIT 0 returns no rows, but the cursor still carries the column names, so
	        // getColumnIndex tells whether the column exists.
	        String sql = "SELECT * FROM " + tableName + " LIMIT 0";
	        // Any exception, for example when the table does not exist, is swallowed, and the
	        // method returns false.
	        cursor = db.rawQuery( sql , null );
	        if(cursor != null && cursor.getColumnIndex(columnName) != -1){
	        	result = true;
	        }else{
	        	result = false;
	        }
	    }catch (Exception e) {
			
		}finally{
	        if(null != cursor && !cursor.isClosed()){
	            cursor.close() ;
	        }
	    }

	    return result ;
	}
	
	/**
	 * @Title: checkTriggerExist 
	 * @Description: 判断指定数据库中的触发器是否存在
	 *@param db 指定数据库
	 *@param triggerName 触发器名
	 *@return 存在返回true，否则返回false
	 */
	protected static boolean checkTriggerExist(SQLiteDatabase db, String triggerName){
	    boolean result = false ;
	    Cursor cursor = null ;
	    try{
	        // Looks the trigger up by name in sqlite_master; a query error is swallowed and gives
	        // false.
	        String sql = "SELECT count(*) as num FROM sqlite_master WHERE type = 'trigger' and name = ?";
	        cursor = db.rawQuery(sql , new String[]{triggerName});
	        if(cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("num")) > 0){
	        	result = true;
	        }else{
	        	result = false;
	        }
	    }catch (Exception e) {
			
		}finally{
	        if(null != cursor && !cursor.isClosed()){
	            cursor.close();
	        }
	    }

	    return result;
	}
	
	public void saveServiceDataEntity(Object obj) {
		
	}

	public void saveServiceDataList(Object obj) {
		
	}
	
	protected String getInsertRecordId(SQLiteDatabase db){
		String recordId = "";
		// max(recordId) always returns one row; on an empty table its value is SQL NULL, so
		// getString returns null rather than the "" default.
		cursor = database.rawQuery("select max(recordId) as recordId from "+tableName, null);
		while(cursor.moveToNext()){
			recordId = cursor.getString(cursor.getColumnIndex("recordId"));
		}
		cursor.close();
		return recordId;
	}
	
	public SQLiteDatabase getWritableDatabase(){
		// Looks the helper up again on every call instead of reusing the stored helper field.
		SQLiteDatabase db = XySQLiteOpenHelper.getInstance(mContext).getWritableDatabase();
		return db;
	}
	
	public SQLiteDatabase getReadableDatabase(){
		SQLiteDatabase db = XySQLiteOpenHelper.getInstance(mContext).getReadableDatabase();
		return db;
	}
}
