/*
 * Stores business (customer) relationships in tb_businesship, one row per userId, and builds the
 * local customer list by joining it with user info and note names. Row writes go through addShip,
 * which inserts the key row and lets UserShipDao fill the rest inside one transaction.
 * saveServiceDataList takes a server list, writes every entry, then lets the parent remove local
 * rows the server no longer lists. Deleting or listing also reads or resets the sales fields of
 * the logged-in user.
 */
package com.cysabex.relationship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商务的客户关系数据库操作
 */
public class BusinessShipDao extends UserShipDao implements BaseService.SaveServiceDataListener {

	private final String TAG = getClass().getName();
	public static final String TABLE_NAME="tb_businesship";
	
	public BusinessShipDao(Context context) {
		super(context,TABLE_NAME);
	}
	
	public static void createTable(SQLiteDatabase db){
		db.execSQL("create table " + TABLE_NAME + " (userId integer primary key," +
				"notOpenHeadLineForHe int,notOpenHisHeadLine int)");
	}
	
	/**
	 * Opens its own writable database and closes it when done; callers that already hold a
	 * database use the two-argument form.
	 */
	public void addShip(UserInfoBean baseBean){
		database = getWritableDatabase();
		addShip(baseBean, database);
		database.close();
	}
	
	@Override
	public void addShip(UserInfoBean baseBean, SQLiteDatabase db) {
		boolean exists=dataExists(TABLE_NAME, "userId", baseBean.getUserId(), db);
		// An existing row is only updated through the parent; a new row needs the key insert
		// first.
		if(exists){
			super.addShip(baseBean,db);
		}else{
			ContentValues values = new ContentValues();
			values.put("userId",baseBean.getUserId());
			// If any step throws, the exception is swallowed and the transaction ends without
			// being marked successful, so both the insert and the parent write are rolled back.
			try {
				db.beginTransaction();
				db.insert(TABLE_NAME, null, values);
				super.addShip(baseBean,db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
	}
	public void deleteShip(String objectUserId){
		
		String sql="delete from "+TABLE_NAME+" where userId =?";
		
		database = getWritableDatabase();
		database.execSQL(sql, new Object[]{objectUserId});
		
		database.close();
		// For the CLIENTC app type, removing a customer relationship also clears the logged-in
		// user's extend code and sales id.
		if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTC){
			LoginUserBean.getInstance().setExtendCode("");
			LoginUserBean.getInstance().setSalesId("");			
		}
	 
	}
	public void deleteAllShip(){
		super.deleteAllShip(TABLE_NAME,"1");
	}
	
	
	/**
	 * 从本地主动获取客户列表
	 */
	public List<UserInfoBean> getBusinessList() {
		Log.i(TAG, "getBusinessList from loacal");
		database = getReadableDatabase();
		// Inner join on all three tables, so a user missing from tb_userinfo or the note name
		// table is left out of the list.
		String sql = "select s.userId,u.signature,n.noteName from "+TABLE_NAME+" s,tb_userinfo u,"+FriendNameDao.TABLE_NAME+" n where s.userId=u.userId and s.userId=n.userId";
		cursor = database.rawQuery(sql, null);
		
		List<UserInfoBean> list=new ArrayList<UserInfoBean>();
		while (cursor.moveToNext()) {
			UserInfoBean bean = new UserInfoBean();
			bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			bean.setUserName(cursor.getString(cursor.getColumnIndex("noteName")));
			bean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			//当前登录用户的销售放在最前面
			if(bean.getUserId().equals(LoginUserBean.getInstance().getSalesId())){
				list.add(0, bean);
			}else{
				list.add(bean);
			}
		}
		cursor.close();
		database.close();
		
		return list;
	}

	

	public void clear() {
		// The table is kept as it is for the CLIENTM app type.
		if(AppBean.AppType.CLIENTM!=CysaBexApp.getAppType()){
			String sql = "delete from "+TABLE_NAME;
			database = getWritableDatabase();
			database.execSQL(sql);
			database.close();
		}
	}
	
	@Override
	public void saveServiceDataList(Object list) {
		@SuppressWarnings("unchecked")
		List<UserInfoBean> friendsInfoList=(List<UserInfoBean>)list;
		database = getWritableDatabase();
		try {
			List<String> userIdList=new ArrayList<String>();
			// Walks the server list from the end to the start, all on the one database opened
			// above, which the finally block closes even if a write fails.
			for(int i=friendsInfoList.size()-1;i>=0;i--){
				UserInfoBean bean=friendsInfoList.get(i);
				addShip(bean,database);
				userIdList.add(bean.getUserId());
			}
			compareServiceAndLocalData(TABLE_NAME, "userId", "1", userIdList, database);
		}catch (Exception e) {
		}finally {
			database.close();
		}
	}

}
