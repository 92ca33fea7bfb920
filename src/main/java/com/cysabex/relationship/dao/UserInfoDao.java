/*
 * Stores user profiles in tb_userinfo, keeping one row per userId through an
 * exists-then-update-or-insert check rather than a unique constraint. Every write stamps editDate
 * with the current time. One-argument methods open and close the inherited handle. Overloads that
 * take an SQLiteDatabase reuse the caller's handle, which is how the group and relationship DAOs
 * write users inside their own sync.
 */
package com.cysabex.relationship.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.relationship.bean.UserInfoBean;

public class UserInfoDao extends BaseDao implements BaseService.SaveServiceDataListener {
	public static final String TABLE_NAME="tb_userinfo";
	public UserInfoDao(Context context) {
		super(context);
	}
	public static void createTable(SQLiteDatabase db) {
		// recordId is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; role defaults to 1.
		String sql="create table tb_userinfo (recordId INTEGER PRIMARY KEY,userId varchar,nickName varchar,tag varchar," +
				"trueName varchar,signature varchar,mobilePhone varchar,email varchar, city varchar," +
				"province varchar,contactAddress varchar,editDate varchar,role int default 1)";
		db.execSQL(sql);
	}
	public static void alterTable(SQLiteDatabase db) {
		// This is an upgrade step for older tables: the column is added only when checkColumnExist
		// reports it missing, so running it twice changes nothing.
		if(!checkColumnExist(db, TABLE_NAME, "role")){
			db.execSQL("alter table "+TABLE_NAME+" add role int default 1");
		}
	}
	/**
	 * 保存用户信息至本地，对应数据库的单条记录
	 * @param userInfo  用户信息实体
	 */
	public void addUserInfo(UserInfoBean userInfo){
		database = this.getWritableDatabase();
		this.addUserInfo(userInfo, database);
		database.close();
	}
	/**
	 * Upsert by userId: an existing row is updated in place, otherwise a new row is inserted. Bean
	 * getters map onto differently named columns, e.g. getUserName to nickName and getCapital to
	 * province, and updateUserInfo uses the same mapping, so the two must change together.
	 */
	public void addUserInfo(UserInfoBean userInfo,SQLiteDatabase db ){
		if(dataExists(TABLE_NAME, "userId", userInfo.getUserId(), db)){
			this.updateUserInfo(userInfo, db);
		}else{
			String insertSql="insert into tb_userinfo (userId,nickName,tag,trueName,signature," +
					"mobilePhone,email,city,province,contactAddress,editDate,role) " +
					" values (?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(insertSql, new Object[]{userInfo.getUserId(), userInfo.getUserName(), userInfo.getTag(),
					userInfo.getRealUserName(), userInfo.getSignature(), userInfo.getTelephone(),
					userInfo.getMailbox(), userInfo.getCity(), userInfo.getCapital(), userInfo.getContactAddress(),
					TimeUtils.getCurrentTimeInLongStr(),userInfo.getRole()});
		}
	}
	/**
	 * 修改好友信息
	 * @param userInfo
	 * @param db
	 */
	public void updateUserInfo(UserInfoBean userInfo,SQLiteDatabase db ){
		// Every profile column is overwritten, including with null bean fields, and every row with
		// this userId is affected.
		String updateSql="update tb_userinfo set nickName=?,tag=?,trueName=?,signature=?,mobilePhone=?," +
				"email=?,city=?,province=?,contactAddress=?,editDate=?,role=? where userId=? ";
		db.execSQL(updateSql, new Object[]{ userInfo.getUserName(), userInfo.getTag(),
				userInfo.getRealUserName(), userInfo.getSignature(), userInfo.getTelephone(),
				userInfo.getMailbox(), userInfo.getCity(), userInfo.getCapital(), userInfo.getContactAddress(),
				TimeUtils.getCurrentTimeInLongStr(),userInfo.getRole(), userInfo.getUserId()});
	}
	
	
	@Override
	public void saveServiceDataEntity(Object obj) {
		// Entry point for a single server result; addUserInfo opens and closes its own handle.
		this.addUserInfo((UserInfoBean)obj);
	}

	
	/**
	 * 根据好友id获取好友信息
	 * @param userId
	 * @return
	 */
	public UserInfoBean getUserInfo(String userId){
		database = this.getReadableDatabase();
		UserInfoBean userInfoBean = this.getUserInfo(userId, database);
		database.close();
		return userInfoBean;
	}
	
	/**
	 * 根据好友id获取好友信息
	 * @param userId
	 * @param db 
	 * @return
	 */
	public UserInfoBean getUserInfo(String userId,SQLiteDatabase db){
		// A null db means a readable handle is opened and closed here, while a given db is reused
		// and left open. Returns null when no row matches; if there are duplicates, only the first
		// row is read.
		UserInfoBean userInfoBean = null;
		if(db==null){
			database = this.getReadableDatabase();
		}else{
			database = db;
		}
		
		String querySql="select * from tb_userinfo where userId=?";
		cursor = database.rawQuery(querySql, new String[]{userId});
		if(cursor.moveToNext()){
			userInfoBean = new UserInfoBean(cursor);
		}
		cursor.close();
		if(db==null){
			database.close();
		}
		return userInfoBean;
	}
}
