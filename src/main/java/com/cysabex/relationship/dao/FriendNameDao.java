/*
 * Keeps the note name (display name) for each user in tb_friend_note_name. Other DAOs join this
 * table to label their lists. Writes update the row for a userId if one exists, otherwise insert
 * one. Methods that take a database use the caller's connection and leave it open; the others open
 * and close their own.
 */
package com.cysabex.relationship.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.relationship.bean.FriendNameBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class FriendNameDao extends BaseDao{

	public static final String TABLE_NAME="tb_friend_note_name";
	
	public FriendNameDao(Context context) {
		super(context);
	}
	
	public static void createTable(SQLiteDatabase db){
		// recordId is the primary key, so userId is not unique at the schema level; saveFriendName
		// keeps it to one row per user by updating before it inserts.
		db.execSQL("create table "+TABLE_NAME+" " +
				"(recordId INTEGER PRIMARY KEY ," +
				"userId varchar," +
				"noteName varchar)");
	}
	
	public void saveFriendName(UserInfoBean userInfo, SQLiteDatabase db){
		// The user's current userName is stored as the note name.
		FriendNameBean name=new FriendNameBean(userInfo.getUserId(),userInfo.getUserName());
		saveFriendName(name, db);
	}
	
	public void saveFriendName(FriendNameBean name, SQLiteDatabase db){
		// With a null db a connection is opened here and closed at the end; with a given db the
		// caller keeps control of its lifetime and any transaction.
		if(db==null){
			database=getWritableDatabase();
		}else{
			database=db;
		}
		
		//本地是否有记录
		int userCount=0;
		cursor=database.rawQuery("select count(userId) as num from " +
				"tb_friend_note_name where userId=?", new String[]{name.getUserId()});
		while(cursor.moveToNext()){
			userCount=cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();
		//有则update，无则insert
		if(userCount>=1){
			database.execSQL("update tb_friend_note_name set noteName=? where userId=?", new String[]{name.getUserName(),name.getUserId()});
		}else{
			database.execSQL("insert into tb_friend_note_name (userId,noteName) values (?,?)", new String[]{name.getUserId(),name.getUserName()});
		}
		
		if(db==null){
			database.close();
		}
	}
	
	public String getFriendName(String userId){
		String friendName=null;
		database=getReadableDatabase();
		cursor=database.rawQuery("select noteName from tb_friend_note_name where userId=?", new String[]{userId});
		// If several rows share a userId the last one read wins; no row gives null.
		while(cursor.moveToNext()){
			friendName=cursor.getString(cursor.getColumnIndex("noteName"));
		}
		cursor.close();
		database.close();
		return friendName;
	}
	
	public List<FriendNameBean> getFriendNameBean(String userIds,SQLiteDatabase db){
		List<FriendNameBean> listName=new ArrayList<FriendNameBean>();
		// userIds is placed into the IN clause as written, so it must be a comma-separated id
		// list; an empty string makes invalid SQL. The caller's db is left open.
		cursor=db.rawQuery("select userId,noteName from tb_friend_note_name where userId in ("+userIds+")", null);
		while(cursor.moveToNext()){
			listName.add(new FriendNameBean(cursor.getString(cursor.getColumnIndex("userId")),cursor.getString(cursor.getColumnIndex("noteName"))));
		}
		cursor.close();
		return listName;
	}
	
}
