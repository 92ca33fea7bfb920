/*
 * Stores image metadata (url, width, height, relatedType) in tb_image and returns the recordIds
 * SQLite assigns, either one id or a comma-joined list, so other rows can refer to images by id.
 * Writers either borrow a caller's open SQLiteDatabase and leave it open, or open their own and
 * close it. Multi-id reads and deletes split the id string with splitRecordIds and bind each id
 * through a ? list built by placeholders.
 */
package com.cysabex.chatdialogue.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.common.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class ImageDao extends BaseDao{
	
	public final static String TABLE_NAME = "tb_image";
	public ImageDao(Context context) {
		super(context);
		tableName = TABLE_NAME;
	}
	
	public static void createTable(SQLiteDatabase db){
		// recordId INTEGER PRIMARY KEY is SQLite's rowid alias, so inserts that leave it out get
		// an id automatically; width and height are kept as text.
		String  sql = "create table " +TABLE_NAME+
				" (" +
				"recordId INTEGER PRIMARY KEY " +
				",url varchar" +
				",width varchar" +
				",height varchar" +
				",relatedType varchar" +
				")";
		db.execSQL(sql);
	}
	
	public String saveImage(ImageBean bean,SQLiteDatabase database){
		String recordId="";
		// A non-null database is borrowed and left open for the caller; null means this call opens
		// its own and closes it before returning.
		if(database!=null){
			this.database=database;
		}else{
			this.database=getWritableDatabase();
		}
		this.database.execSQL("insert into "+TABLE_NAME+"  (url,width,height,relatedType) values (?,?,?,?)", new String[]{bean.getImagePath(),bean.getImageWidth(),bean.getImageHeight(),bean.getRelatedType()});
		
		//获取最后一个插入的id
		recordId = getInsertRecordId(database);
		if(database==null){
			this.database.close();
		}
		return recordId;
	}
	
	public String saveImages(List<ImageBean> imgBeanList,SQLiteDatabase database){
		if(database!=null){
			this.database=database;
		}else{
			this.database=getWritableDatabase();
		}
		// Ids are joined in list order, e.g. three beans stored as 12, 13 and 14 give "12,13,14";
		// an empty list gives "".
		String recordIds="";
		int i = 0;
		for (ImageBean imageBean : imgBeanList) {
			this.database.execSQL("insert into "+TABLE_NAME+"  (url,width,height,relatedType) values (?,?,?,?)", new String[]{imageBean.getImagePath(),imageBean.getImageWidth(),imageBean.getImageHeight(),imageBean.getRelatedType()});
			
			String recordId="";
			// The highest recordId read right after each insert is taken as the id of the row just
			// added.
			cursor = this.database.rawQuery("select max(recordId) as recordId from "+TABLE_NAME, null);
			while(cursor.moveToNext()){
				recordId=cursor.getString(cursor.getColumnIndex("recordId"));
			}
			cursor.close();
			recordIds = recordIds+recordId;
			if(i!=imgBeanList.size()-1){
				recordIds = recordIds+",";
			}
			i++;
		}
		if(database==null){
			this.database.close();
		}
		return recordIds;
	}
	
	public void updateImageUrl(String oldPath,String newPath){
		database=getWritableDatabase();
		// Rewrites every row whose url equals oldPath, not only the first.
		database.execSQL("update "+TABLE_NAME+" set url=? where url=?", new String[]{newPath,oldPath});
		database.close();
	}
	
	public ImageBean getImage(SQLiteDatabase database,String recordId){
		
		cursor = database.rawQuery("select * from "+TABLE_NAME+" where recordId =?", new String[]{recordId});
		// An unknown recordId still yields a bean with its fields unset; recordId is the key, so
		// at most one row matches.
		ImageBean bean = new ImageBean();
		
		while(cursor.moveToNext()){
			bean.setImagePath(cursor.getString(cursor.getColumnIndex("url")));
			bean.setImageWidth(cursor.getString(cursor.getColumnIndex("width")));
			bean.setImageHeight(cursor.getString(cursor.getColumnIndex("height")));
		}
		cursor.close();
		return bean;
	}
	
	public List<ImageBean> getImages(SQLiteDatabase database,String recordIds){
		
		// e.g. "3, 7" becomes {"3","7"} and the query ends in "in (?,?)"; rows come back in
		// SQLite's order, not the order of the ids.
		String[] ids = splitRecordIds(recordIds);
		cursor = database.rawQuery("select * from "+TABLE_NAME+" where recordId in (" +placeholders(ids.length)+")", ids);
		List<ImageBean> imageList = new ArrayList<ImageBean>();
		while(cursor.moveToNext()){
			ImageBean bean = new ImageBean();
			bean.setImagePath(cursor.getString(cursor.getColumnIndex("url")));
			bean.setImageWidth(cursor.getString(cursor.getColumnIndex("width")));
			bean.setImageHeight(cursor.getString(cursor.getColumnIndex("height")));
			
			imageList.add(bean);
		}
		cursor.close();
		return imageList;
	}
	
	public void deleteImages(String recordIds){
		// Null or empty input runs nothing and opens no database.
		if(!"".equals(recordIds)&&recordIds!=null){
			String[] ids = splitRecordIds(recordIds);
			database=getWritableDatabase();
			database.execSQL("delete from "+TABLE_NAME+" where recordId in (" +placeholders(ids.length)+")", ids);
			database.close();
		}
	}
	
	public void deleteImages(String recordIds,SQLiteDatabase database){
		if(!"".equals(recordIds)&&recordIds!=null){
			String[] ids = splitRecordIds(recordIds);
			database.execSQL("delete from "+TABLE_NAME+" where recordId in (" +placeholders(ids.length)+")", ids);
		}
	}
	
	/**
	 * Splits on commas and trims each part; null gives an empty array.
	 */
	private static String[] splitRecordIds(String recordIds){
		if(recordIds==null){
			return new String[0];
		}
		String[] ids = recordIds.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		return ids;
	}
	
	/**
	 * Returns count question marks joined by commas, e.g. 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if(i>0){
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Removes every image saved under the given relatedType; OneChatDao.clearnTable passes "1".
	 */
	public void clearnTypeData(String relatedType){
		database=getWritableDatabase();
		database.execSQL("delete from "+TABLE_NAME+" where relatedType = ?",new String[]{relatedType});
		database.close();
	}
}
