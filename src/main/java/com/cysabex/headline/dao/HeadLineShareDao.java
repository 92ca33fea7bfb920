/*
 * Stores the share links attached to headline posts (title, image path, news path) in
 * ta_headline_share_link, keyed by the post id in recordId. addShareData writes every share of a
 * post on the caller's database, and getShareBean reads them back for one post. Rows are removed
 * by the HeadLine_Delete_Share trigger when their post is deleted from ta_headline_list.
 */
package com.cysabex.headline.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bean.HeadLineShareBean;

import java.util.ArrayList;
import java.util.List;

public class HeadLineShareDao extends BaseDao {
	public static final String TABLE_NAME = "ta_headline_share_link";
	public HeadLineShareDao(Context context) {
		super(context);
	}
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + " ("
	     		+ "recordId int,"
	     		+ "title varchar,"
	     		+ "imagePath varchar,"
	     		+ "newsPath varchar)");
	}
	
	public void addShareData(HeadLineListingBean listBean, SQLiteDatabase db){
		addHeadLineShareData(listBean, db);
	}
	
	/**
	 * The share list must be non-null; HeadLineListDao.addData checks this before calling. Each
	 * share is written as a new row, because the table has no key column to match on.
	 */
	private void addHeadLineShareData(HeadLineListingBean listBean, SQLiteDatabase db){
		for (int i = 0; i < listBean.getHeadLineShares().size(); i++) {
			HeadLineShareBean shareBean = listBean.getHeadLineShares().get(i);
			db.insert(TABLE_NAME, null, getValues(listBean, shareBean));
		}
	}
	

	/**
	 * Returns an empty list when the post has no share rows. The cursor is closed here, while db
	 * stays open for the caller.
	 */
	public List<HeadLineShareBean> getShareBean(String headLineID, SQLiteDatabase db){
		cursor = db.query(TABLE_NAME, 
				   new String[]{"title,"
				  		+ "imagePath,"
				   		+ "newsPath"}
				  , "recordId = ?", new String[]{headLineID}, null, null, null);
		List<HeadLineShareBean> shares = new ArrayList<HeadLineShareBean>();
		while(cursor.moveToNext()) {
			HeadLineShareBean shareBean = new HeadLineShareBean();
			shareBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			shareBean.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
			shareBean.setNewsPath(cursor.getString(cursor.getColumnIndex("newsPath")));
			shares.add(shareBean);
		}
		cursor.close();
		return shares;
	}
	
	/**
	 * recordId is the owning post's headLineID, the value that getShareBean and the delete trigger
	 * both match on.
	 */
	private ContentValues getValues(HeadLineListingBean listBean, HeadLineShareBean shareBean){
		ContentValues values = new ContentValues();
		values.put("recordId", listBean.getHeadLineID());
		values.put("title", shareBean.getTitle());
		values.put("imagePath", shareBean.getImagePath());
		values.put("newsPath", shareBean.getNewsPath());
		return values;
	}
}
