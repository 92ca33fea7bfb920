/*
 * Caches the friend list in a local SQLite table keyed by user id, while names and signatures are
 * read by joining the user-info and note-name tables. Writes go through addShip, which inserts the
 * id row only when it is absent and passes the user to the parent's addShip on the same connection
 * in both branches. saveServiceDataList stores a whole server list over one writable connection,
 * then hands the collected ids to compareServiceAndLocalData. Methods without a database parameter
 * open the inherited connection and close it before returning; the overloads that take one leave
 * it open.
 */
package com.cysabex.relationship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysabex.common.base.BaseService;
import com.cysabex.relationship.bean.FriendsShipBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友缓存表
 */
public class FriendShipDao extends UserShipDao implements BaseService.SaveServiceDataListener{
	public final static String TABLE_NAME = "tb_friendship";
	private final String TAG = getClass().getName();

	public FriendShipDao(Context context) {
		super(context, TABLE_NAME);
	}

	public static void createTable(SQLiteDatabase db) {
		// Only userId is written by this class; the two int flag columns are left unset by
		// addShip.
		String sql = "create table "
				+ TABLE_NAME
				+ " (userId integer primary key"
				+ ","
				+ "notOpenHeadLineForHe int"
				+ ","
				+ "notOpenHisHeadLine int)";
		db.execSQL(sql);
	}
	
	/**
	 * 添加好友
	 */
	public void addShip(UserInfoBean user) {
		// The overload below does not close the connection, so it is closed here after the whole
		// add completes.
		database = this.getWritableDatabase();
		addShip(user, database);
		database.close();
	}

	public void addShip(UserInfoBean user, SQLiteDatabase database) {
		// For an existing id only the parent update runs, and no transaction is opened here.
		boolean has = dataExists(TABLE_NAME, "userId", user.getUserId(),
				database);
		if (has) {
			super.addShip(user, database);

			return;
		}
		ContentValues v = new ContentValues();
		try {
			// The id insert and the parent call share one transaction; if either throws,
			// setTransactionSuccessful is skipped and endTransaction rolls both back.
			database.beginTransaction();
			v.put("userId", user.getUserId());
			database.insert(TABLE_NAME, null, v);
			super.addShip(user, database);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			return;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 根据Id删除好友
	 */
	public void deleteShip(String userId) {
		String sql = "delete from " + TABLE_NAME + " where userId =?";
		database = this.getWritableDatabase();
		database.execSQL(sql, new Object[]{userId});
		database.close();
	}

	/**
	 * 删除所有好友
	 */
	public void deleteAllShip() {
		super.deleteAllShip(TABLE_NAME, "1");
	}

	public FriendsShipBean query(String userId) {
		FriendsShipBean u = null;
		// Inner joins mean a friend with no row in tb_userinfo or tb_friend_note_name is not
		// returned, and the name shown comes from noteName.
		String sql = "select s.userId,u.signature,n.noteName from " + TABLE_NAME + " s,"
				+ "tb_userinfo u,tb_friend_note_name n "
				+ "where s.userId=u.userId and s.userId=n.userId and s.userId =?";
		database = getReadableDatabase();
		cursor = database.rawQuery(sql, new String[]{userId});
		// Returns null when nothing matches; if the join yields several rows, the last one read
		// wins.
		while(cursor.moveToNext()){
			u = new FriendsShipBean();
			u.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			u.setUserName(cursor.getString(cursor.getColumnIndex("noteName")));
			u.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
		}
		cursor.close();
		database.close();
		return u;
	}

	/**
	 * 获取好友列表
	 */
	public List<UserInfoBean> getFriendsList() {
		Log.i(TAG, "getFriendsList from local");
		List<UserInfoBean> friendsList = new ArrayList<UserInfoBean>();
		// Same join as query without the id filter, so friends lacking user-info or note-name rows
		// are left out of the list.
		String sql = "select s.userId,u.signature,n.noteName from " + TABLE_NAME + " s,"
				+ "tb_userinfo u,tb_friend_note_name n "
				+ "where s.userId=u.userId and s.userId=n.userId";
		database = this.getReadableDatabase();
		cursor = database.rawQuery(sql, null);
		UserInfoBean bean = null;
		while (cursor.moveToNext()) {
			bean = new UserInfoBean();
			bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			bean.setUserName(cursor.getString(cursor.getColumnIndex("noteName")));
			bean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			friendsList.add(bean);
		}
		cursor.close();
		database.close();
		return friendsList;
	}

    /**
     * 一些service接口返回的数据是个集合，使用此方法保存数据到数据库
     * @param data
     */
	@Override
	public void saveServiceDataList(Object data) {
		// A value that is not a list fails at this cast before any connection is opened.
		List<UserInfoBean> list = (List<UserInfoBean>) data;
		database = getWritableDatabase();
		try {
			List<String> localIds = new ArrayList<String>();
			for (UserInfoBean userInfoBean : list) {
				// One connection is reused for every item, since this overload never closes it.
				addShip(userInfoBean, database);
				localIds.add(userInfoBean.getUserId());
			}
			// Runs only after every item is stored; an exception earlier in the loop is swallowed
			// and this step is skipped.
			compareServiceAndLocalData(TABLE_NAME, "userId", "1", localIds,
					database);
		} catch (Exception e) {
		} finally {
			database.close();
		}
	}

}
