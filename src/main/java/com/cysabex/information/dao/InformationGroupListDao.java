/*
 * Caches news groups in the table tb_newsgroup and hands their items to InformationChildDao. As a
 * SaveServiceDataListener it receives a List of InformationGroupBean. For each group it first
 * writes the items and then inserts or updates the group row, all on one writable database that is
 * closed at the end. getInformationGroupData reads back one group per page for a given type and
 * attaches that group's items through the same open database.
 */
package com.cysabex.information.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.common.base.BaseService;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bean.InformationInfoBean;

import java.util.ArrayList;
import java.util.List;

public class InformationGroupListDao extends BaseDao implements BaseService.SaveServiceDataListener {

	private InformationChildDao childDao;
	public static final String TABLE_NAME = "tb_newsgroup";

	public InformationGroupListDao(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		childDao = new InformationChildDao(context);
	}

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table " + TABLE_NAME + " (recordId INTEGER PRIMARY KEY," + "publishTime int," + "type int)";
		db.execSQL(sql);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void saveServiceDataList(Object obj) {
		// The unchecked cast fails at once for a non-List object; a list that holds other types
		// fails only when an element is read.
		List<InformationGroupBean> dataList = (List<InformationGroupBean>) obj;
		database = getWritableDatabase();
		for (int i = 0; i < dataList.size(); i++) {
			InformationGroupBean dataBean = dataList.get(i);
			addData(dataBean, database);
		}
		database.close();
	}

	private void addData(InformationGroupBean dataBean, SQLiteDatabase db) {
		// A group with no items, or with a null list, skips the child table but still gets its
		// group row.
		if (dataBean.getNewsItemList() != null && dataBean.getNewsItemList().size() > 0) {
			childDao.addData(dataBean, database);
		}
		// Writes the group row by its id: a group received again overwrites its publishTime and
		// type instead of adding a second row.
		if (dataExists(TABLE_NAME, "recordId", dataBean.getNewsGroupId(), db)) {
			updateInformationGroupData(dataBean, db);
		} else {
			addInformationGroupData(dataBean, db);
		}
	}

	private void addInformationGroupData(InformationGroupBean dataBean, SQLiteDatabase db) {
		db.insert(TABLE_NAME, null, getValues(dataBean));
	}

	private void updateInformationGroupData(InformationGroupBean dataBean, SQLiteDatabase db) {
		db.update(TABLE_NAME, getValues(dataBean), "recordId = ?", new String[] { dataBean.getNewsGroupId() });
	}

	public List<InformationGroupBean> getInformationGroupData(int page, int type) {
		database = getReadableDatabase();
		// Sorts by the highest id first and uses the limit "offset,1". Page 1 gives "0,1", the
		// newest group; page 3 gives "2,1", the third-highest group id of that type.
		cursor = database.query(TABLE_NAME, new String[] { "recordId,publishTime,type" }, "type = ?", new String[] { type + "" }, null, null, "recordId desc", ((page - 1) * 1) + ",1");
		List<InformationGroupBean> infoGroupList = new ArrayList<InformationGroupBean>();
		while (cursor.moveToNext()) {
			InformationGroupBean infoDataBean = new InformationGroupBean();
			infoDataBean.setNewsGroupId(cursor.getString(cursor.getColumnIndex("recordId")));
			// The columns are stored as integers, read as strings and parsed back to long and int.
			infoDataBean.setReleaseDateTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("publishTime"))));
			infoDataBean.setType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("type"))));

			// Items are loaded while the database is still open, because the child DAO uses the
			// connection passed in and closes only its own cursor.
			List<InformationInfoBean> newsItemList = childDao.getInformationChildData(cursor.getString(cursor.getColumnIndex("recordId")), database);
			infoDataBean.setNewsItemList(newsItemList);
			infoGroupList.add(infoDataBean);
		}
		cursor.close();
		// Closed after the loop, so the returned beans are plain objects with no cursor or
		// connection behind them.
		database.close();
		return infoGroupList;
	}

	private ContentValues getValues(InformationGroupBean dataBean) {
		ContentValues values = new ContentValues();
		values.put("recordId", dataBean.getNewsGroupId());
		values.put("publishTime", dataBean.getReleaseDateTime());
		values.put("type", dataBean.getType());
		return values;
	}
}
