/*
 * Keeps replies to headline comments in ta_headline_reply. addReplyData walks a comment's reply
 * list on the caller's open database and inserts or updates each reply by replyId, tagging it with
 * the comment's id in recordId. getReplyBean reads back all replies with a given recordId, and
 * deleteHeadLineReplyData removes one reply on its own connection.
 */
package com.cysabex.headline.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;

import java.util.ArrayList;
import java.util.List;

public class HeadLineReplyDao extends BaseDao {
	public static final String TABLE_NAME = "ta_headline_reply";
	public HeadLineReplyDao(Context context) {
		super(context);
	}
	
	/**
	 * Because replyId is declared INTEGER PRIMARY KEY, it becomes the rowid and must be unique, so
	 * a second insert with the same id would fail; the write path checks for an existing row
	 * first.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + " ("
	     		+ "recordId int,"
	     		+ "commentReplyId int,"
	     		+ "currentReplyCommentId int,"
	     		+ "replyId INTEGER PRIMARY KEY,"
	     		+ "replyUserName varchar,"
	     		+ "targetUserId int,"
	     		+ "targetUserName varchar,"
	     		+ "replyContent varchar,"
	     		+ "replyTime int)");
	}
	
	public void addReplyData(HeadLineCommentBean commentBean, SQLiteDatabase db){
		addHeadLineReplyData(commentBean, db);
	}
	
	/**
	 * The reply list must be non-null, since its size is read directly. The caller owns the
	 * database handle and closes it.
	 */
	private void addHeadLineReplyData(HeadLineCommentBean commentBean, SQLiteDatabase db){
		for (int i = 0; i < commentBean.getmHeadLineCommentReplyBean().size(); i++) {
			HeadLineCommentReplyBean replyBean = commentBean.getmHeadLineCommentReplyBean().get(i);
			// A row that already has this replyId is overwritten in place, so saving the same
			// comment again neither duplicates replies nor collides with the primary key.
			if(dataExists(TABLE_NAME, "replyId", replyBean.getReplyId(), db)){
				db.update(TABLE_NAME, getValues(commentBean, replyBean), 
						"replyId = ?", new String[]{replyBean.getReplyId()});
			}else{
				db.insert(TABLE_NAME, null, getValues(commentBean, replyBean));
			}
		}
	}
	
	/**
	 * Unlike the other methods, this one opens and closes its own writable handle instead of using
	 * the caller's.
	 */
	public void deleteHeadLineReplyData(String replyId){
		database = getWritableDatabase();
		database.delete(TABLE_NAME, "replyId = ?", new String[]{replyId});
		database.close();
	}
	

	/**
	 * currentCommentId is matched against recordId, the parent comment id written by getValues,
	 * and recordId itself is not copied into the beans. With no ordering clause, row order is not
	 * specified. The cursor is closed here, but db stays open for the caller.
	 */
	public List<HeadLineCommentReplyBean> getReplyBean(String currentCommentId, SQLiteDatabase db){
		cursor = db.query(TABLE_NAME, 
				   new String[]{"commentReplyId,"
				  		+ "currentReplyCommentId,"
				   		+ "replyId,"
				  		+ "replyUserName,"
						+ "targetUserId,"
						+ "targetUserName,"
						+ "replyContent,"
						+ "replyTime"}
				  , "recordId = ?", new String[]{currentCommentId}, null, null, null);
		List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
		while(cursor.moveToNext()) {
			HeadLineCommentReplyBean replyBean = new HeadLineCommentReplyBean();
			replyBean.setCommentReplyId(cursor.getString(cursor.getColumnIndex("commentReplyId")));
			replyBean.setCurrentReplyCommentId(cursor.getString(cursor.getColumnIndex("currentReplyCommentId")));
			replyBean.setReplyId(cursor.getString(cursor.getColumnIndex("replyId")));
			replyBean.setReplyUserName(cursor.getString(cursor.getColumnIndex("replyUserName"))); 
			replyBean.setTargetUserId(cursor.getString(cursor.getColumnIndex("targetUserId")));
			replyBean.setTargetUserName(cursor.getString(cursor.getColumnIndex("targetUserName")));
			replyBean.setReplyContent(cursor.getString(cursor.getColumnIndex("replyContent")));
			replyBean.setReplyTime(cursor.getString(cursor.getColumnIndex("replyTime")));
			commentReplys.add(replyBean);
		}
		cursor.close();
		return commentReplys;
	}
	
	/**
	 * recordId comes from the parent comment; every other column comes from the reply.
	 */
	private ContentValues getValues(HeadLineCommentBean commentBean, HeadLineCommentReplyBean replyBean){
		ContentValues values = new ContentValues();
		values.put("recordId", commentBean.getCurrentCommentId());
		values.put("commentReplyId", replyBean.getCommentReplyId());
		values.put("currentReplyCommentId", replyBean.getCurrentReplyCommentId());
		values.put("replyId", replyBean.getReplyId());
		values.put("replyUserName", replyBean.getReplyUserName());
		values.put("targetUserId", replyBean.getTargetUserId());
		values.put("targetUserName", replyBean.getTargetUserName());
		values.put("replyContent", replyBean.getReplyContent());
		values.put("replyTime", replyBean.getReplyTime());
		return values;
	}
}
