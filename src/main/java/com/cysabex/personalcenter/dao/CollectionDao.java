/*
 * Stores saved items in a local SQLite table and reads them back one page per category. Rows are
 * written with the bean's integer category code and the current time, and queries filter on that
 * same code, so CollectionBean.getTagTypeInt is the shared mapping for both writes and reads.
 */
package com.cysabex.personalcenter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseDao;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.personalcenter.bean.CollectionBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao extends BaseDao {

	private static final String TABLE_NAME="tb_collection";
	public CollectionDao(Context activity) {
		super(activity);
	}
	public static void createTable(SQLiteDatabase db) {
		// recordId is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when it is left out,
		// as addCollection does.
		db.execSQL("create table "+TABLE_NAME+" (" +
				"recordId INTEGER PRIMARY KEY," +
				"tagRecordId int," +
				"tagType int," +
				"tagDatatype int default 0," +
				"date int)");
	}

	/**
	 * 添加收藏
	 * tagRecordId int,
	 * tagType int,
	 * tagDatatype int default 0,
	 * date int)
	 * @param ci
	 */
	public void addCollection(CollectionBean ci){
		database = this.getWritableDatabase();
		// All values are bound as strings. tagType stores the code from getTagTypeInt, and date is
		// the current time from TimeUtils rather than the bean's own date field.
		database.execSQL("insert into "+TABLE_NAME+" (tagRecordId,tagType,tagDatatype,date) values (?,?,?,?)", 
				new String[]{
				ci.getTagRecordId()+"",
				ci.getTagTypeInt()+"",
				ci.getTagDatatype()+"",
				TimeUtils.getCurrentTimeInLong()+""});
		database.close();
	}


	/**
	 * 分页查询
	 * @param ct
	 * @param pageNum
	 * @return
	 */
	public List<CollectionBean> getCollectionList (CollectionBean.CollectionType ct,int pageNum){
	    List<CollectionBean> list=new ArrayList<CollectionBean>();
		database = this.getWritableDatabase();
		// In "limit ?,?" the first value is an offset and the second a count. For example, if
		// getPageStart returned 20 and pageSize were 10, rows 21 to 30 of that category would be
		// returned.
		cursor=database.rawQuery(
				"select * from "+TABLE_NAME+" where tagType=? limit ?,?",
				new String[]{
						CollectionBean.getTagTypeInt(ct)+"",
						this.getPageStart(pageNum),
						BaseBo.pageSize
				});

		CollectionBean ccbData=null;
		while(cursor.moveToNext()){
			ccbData=new CollectionBean();
			// Only recordId, tagRecordId and tagDatatype are copied into each returned bean.
			ccbData.setRecordId(cursor.getInt(cursor.getColumnIndex("recordId")));
			ccbData.setTagRecordId(cursor.getInt(cursor.getColumnIndex("tagRecordId")));
			ccbData.setTagDatatype(cursor.getInt(cursor.getColumnIndex("tagDatatype")));
			list.add(ccbData);
		}
		
		return list;
	}

}
