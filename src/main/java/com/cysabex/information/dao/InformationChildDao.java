/*
 * Stores news items in the table tb_news_list, one row per item, keyed by the item id and linked
 * to its group by groupId. addData writes each item of a group as an insert or update, and
 * getInformationChildData reads a group's items back. Both methods use the database handed in by
 * the caller, which opens and closes it; here that caller is InformationGroupListDao.
 */
package com.cysabex.information.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bean.InformationInfoBean;

import java.util.ArrayList;
import java.util.List;

public class InformationChildDao extends BaseDao {
	public static final String TABLE_NAME = "tb_news_list";

	public InformationChildDao(Context context) {
		super(context);
	}

	public static void createTable(SQLiteDatabase db) {
		// The status column is declared, but getValues never writes it, so rows added here leave
		// it empty.
		String sql = "create table " + TABLE_NAME + " (recordId integer primary key," + "groupId int,"
				+ "image varchar," + "title varchar," + "url varchar,"
				+ "status int)";
		db.execSQL(sql);
	}

	public void addData(InformationGroupBean dataBean, SQLiteDatabase db) {
		for (int i = 0; i < dataBean.getNewsItemList().size(); i++) {
			InformationInfoBean childBean = dataBean.getNewsItemList().get(i);
			// An existing recordId is updated in place instead of inserted, so saving the same
			// item twice keeps one row with the latest values.
			if (dataExists(TABLE_NAME, "recordId", childBean.getNewsItemId(), db)) {
				String[] where = { childBean.getNewsItemId() };
				db.update(TABLE_NAME, getValues(dataBean, childBean), "recordId = ?", where);
				continue;
			}
			db.insert(TABLE_NAME, null, getValues(dataBean, childBean));
		}
	}

	public List<InformationInfoBean> getInformationChildData(String groupId, SQLiteDatabase db) {
		// The column array holds a single comma-joined string, which SQLite accepts because the
		// text goes into the SELECT list as written.
		cursor = db.query(TABLE_NAME, new String[] { "recordId,image,title,url" }, "groupId = ?",
				new String[] { groupId }, null, null, null);
		List<InformationInfoBean> childList = new ArrayList<InformationInfoBean>();
		while (cursor.moveToNext()) {
			InformationInfoBean childBean = new InformationInfoBean();
			childBean.setNewsItemId(cursor.getString(cursor.getColumnIndex("recordId")));
			childBean.setNewsImage(cursor.getString(cursor.getColumnIndex("image")));
			childBean.setNewsTitle(cursor.getString(cursor.getColumnIndex("title")));
			childBean.setNewsPath(cursor.getString(cursor.getColumnIndex("url")));

			childList.add(childBean);
		}
		// Only the cursor is closed here; the database stays open for the caller to keep using.
		cursor.close();
		return childList;
	}

	/**
	 * groupId comes from the parent bean, so each item row points back to the group it was saved
	 * with.
	 */
	private ContentValues getValues(InformationGroupBean dataBean, InformationInfoBean childBean) {
		ContentValues values = new ContentValues();
		values.put("recordId", childBean.getNewsItemId());
		values.put("groupId", dataBean.getNewsGroupId());
		values.put("image", childBean.getNewsImage());
		values.put("title", childBean.getNewsTitle());
		values.put("url", childBean.getNewsPath());
		return values;
	}
}
