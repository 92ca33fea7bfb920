/*
 * Keeps the media details (type, title, description, url, thumb) of a chat message in tb_media,
 * linked to that message by chatRecordId, and reads them back into a MediaMessageBean.
 */
package com.cysabex.chatdialogue.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.chatdialogue.bean.MediaMessageBean;
import com.cysabex.common.base.BaseDao;

public class MediaDao extends BaseDao{

	public static final String TABLE_NAME = "tb_media";
	
	
	public MediaDao(Context context) {
		super(context);
	}

	public static void createTable(SQLiteDatabase db){
		// chatRecordId holds the recordId of the owning chat message.
		String sql="create table "+TABLE_NAME+" " +
				"(" +
				"recordId INTEGER PRIMARY KEY " +
				",chatRecordId INTEGER" +
				",type varchar" +
				",title varchar" +
				",description varchar" +
				",url varchar" +
				",thumb varchar" +
				")";
		db.execSQL(sql);
	}
	
	/**
	 * Uses mdb without closing it when given; otherwise opens its own database and closes it at
	 * the end.
	 */
	public void saveMedia(SQLiteDatabase mdb,MediaMessageBean bean,String chatRecordId){
		
		if(mdb!=null){
			database=mdb;
		}else{
			database=getWritableDatabase();
		}
		
		try {
		    ContentValues values = new ContentValues();
		    values.put("chatRecordId", chatRecordId);
		    values.put("type", bean.getMediaType());
		    values.put("title", bean.getMediaTitle());
		    values.put("description", bean.getMediaDescription());
		    values.put("url", bean.getMediaUrl());
		    values.put("thumb", bean.getMediaThumb());
		    // If a step throws before setTransactionSuccessful, endTransaction in the finally
		    // block rolls the insert back and the exception is dropped, so the caller sees a
		    // normal return.
		    database.beginTransaction();
		    database.insert(TABLE_NAME, null, values);
		    database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
		    database.endTransaction();
		}
		
		if(mdb==null){
			database.close();
		}
	}
	
	public MediaMessageBean getMedia(SQLiteDatabase mdb,String recordId){
		// Looks up by the chat message's recordId; returns null when nothing matches and the last
		// row when several do.
		cursor = mdb.query(TABLE_NAME,new String[]{"type","title","description","url","thumb"}, "chatRecordId = ?",new String[]{recordId}, null, null, null);
		MediaMessageBean bean = null;
		while(cursor.moveToNext()){
			bean = new MediaMessageBean(cursor);
		}
		cursor.close();
		return bean;
	}
}
