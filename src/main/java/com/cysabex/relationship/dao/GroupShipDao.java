/*
 * Caches the user's group relationships in tb_groupship and keeps them in step with the server.
 * saveServiceDataList is the sync entry point: for each server group it saves the ship row, the
 * group info, each member's user info and the membership. It then removes local member rows and
 * ship rows that the server no longer returned, together with their chat-list rows. One-argument
 * public methods open the inherited database handle and close it themselves. Overloads that take
 * an SQLiteDatabase reuse the caller's handle and leave it open, so the nested calls during a sync
 * share one connection. The query methods join tb_groupship with tb_groupinfo to build list and
 * search beans.
 */
package com.cysabex.relationship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;

import java.util.ArrayList;
import java.util.List;

public class GroupShipDao extends UserShipDao implements BaseService.SaveServiceDataListener{
	private final String TAG= getClass().getName();
	public static final String TABLE_NAME="tb_groupship";
	/**
	 * These are field initializers, which run after the superclass constructor returns, so each
	 * DAO is built with whatever mContext holds at that point.
	 */
	private GroupInfoDao groupInfoDao = new GroupInfoDao(mContext);
	private GroupMemberDao groupMemberDao = new GroupMemberDao(mContext);
	private UserInfoDao userInfoDao = new UserInfoDao(mContext);
	public GroupShipDao(Context context) {
		super(context);
	}
	
	public static void createTable(SQLiteDatabase db) {
		// The table has no key or unique constraint, so addShip prevents duplicate groupId rows by
		// checking dataExists first.
		String shiptable = "create table tb_groupship (groupId integer,isPush integer,showNickName integer)";
		db.execSQL(shiptable);
	}
	
	/**
	 * Opens its own writable handle, delegates to the overload and closes the handle in finally;
	 * exceptions from either step are swallowed, so callers get no signal of failure.
	 */
	public void addShip(GroupShipBean bean) {
		try {
			database = this.getWritableDatabase();
			this.addShip(bean, database);
		} catch (Exception e) {
		}
		finally{
			database.close();
		}
	}
	public void addShip(GroupShipBean bean,SQLiteDatabase db) {
		// Inserts only when no row with this groupId exists; an existing row is left as it is, so
		// a repeat call does not refresh showNickName.
		if(!dataExists(TABLE_NAME, "groupId", bean.getGroupId(), db)){
			ContentValues values = new ContentValues();
			try {
				// The single insert is wrapped in its own transaction; if anything throws before
				// setTransactionSuccessful, endTransaction in finally rolls it back.
				db.beginTransaction();
				values.put("groupId", bean.getGroupId());
				values.put("showNickName", bean.isShowNickName());
				db.insert(TABLE_NAME, null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			}finally{
				db.endTransaction();
			}
		}
		
	}
	public void addServiceShip(GroupShipBean groupInfoBean) {
		database = this.getWritableDatabase();
		this.addServiceShip(groupInfoBean, database);
		database.close();
	}
	/**
	 * Order matters here: the ship row and group info are saved before the members, and each
	 * member's tb_userinfo row is written before its tb_groupmember row. For example, members u1
	 * and u2 give memberIdList [u1, u2], which the final compare uses to drop local members not in
	 * that list.
	 */
	public void addServiceShip(GroupShipBean groupInfoBean,SQLiteDatabase db) {
		this.addShip(groupInfoBean, db);
		groupInfoDao.addGroupInfo(groupInfoBean, db);
		//添加群组成员
		List<ResultItem> memberItemList = groupInfoBean.getMemberItemList();
		List<String> memberIdList = new ArrayList<String>();
		for (ResultItem resultItem : memberItemList) {
			// Each ResultItem holds the member's user data under the key userVO, while the item
			// itself is also passed on to the GroupShipBean constructor.
			UserInfoBean userInfoBean = new UserInfoBean(resultItem.getItem("userVO"));
			//先添加用户信息
			userInfoDao.addUserInfo(userInfoBean, db);
			//再添加群组成员信息
			GroupShipBean member = new GroupShipBean(groupInfoBean.getGroupId(),userInfoBean.getUserId(), resultItem);
			// The ids are set again after construction so the member row carries the parent group
			// id and the parsed user id.
			member.setGroupId(groupInfoBean.getGroupId());
			member.setUserId(userInfoBean.getUserId());
			groupMemberDao.addMember(member, db);
			memberIdList.add(member.getUserId());
		}
		
		//和服务器同步
		this.compareServiceAndLocalMemberData(groupInfoBean.getGroupId(), memberIdList, db);
	}
	
	/**
	 * 和服务器同步删除群组中的成员
	 * @param groupId
	 * @param serverMemberList  从服务器取回的团队成员（用户编号列表）
	 */
	protected void compareServiceAndLocalMemberData(String groupId,List<String> serverMemberList, SQLiteDatabase db){
		try {
			String sql="select userId from tb_groupmember";
			cursor = db.rawQuery(sql, null);
			List<String> deleteUserIdList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String userId= cursor.getString(cursor.getColumnIndex("userId"));
				if(!serverMemberList.contains(userId)){
					deleteUserIdList.add(userId);
				}	
			}
			cursor.close();
			if(deleteUserIdList.size()>0){
				for (String userId : deleteUserIdList) {
					groupMemberDao.deleteMembers(groupId, userId, db);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes only from tb_groupship; tb_groupinfo and tb_groupmember are not touched here.
	 */
	public void deleteShip(String groupId) {
		String sql = "delete from "+TABLE_NAME+" where groupId =?";
		database = this.getWritableDatabase();  
         database.execSQL(sql, new Object[]{groupId});
         database.close();
	}
	
	public void deleteAllShip() {
		// Uses the same chatType "2" as saveServiceDataList: the parent deletes matching
		// tb_chat_list rows, empties this table and broadcasts a refresh.
		super.deleteAllShip(TABLE_NAME, "2");
	}
	/**
	 * 设置显示群昵称
	 * @param groupId
	 * @param status
	 */
	public void showNickName(String groupId,String status){
		database = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		// status is stored as given, but getGroupShip treats only an integer 1 as true, so only a
		// status of "1" reads back as shown.
		values.put("showNickName", status);
		database.update("tb_groupship", values, "groupId =?", new String[]{groupId});
		database.close();
	}
	
	/**
	 * 从本地取得缓存的群列表
	 * @return
	 */
	public List<GroupInfoBean> getGroupList() {
		Log.i(TAG, "getGroupList from local");
		List<GroupInfoBean> list = new ArrayList<GroupInfoBean>();
		// This is an inner join, so a group that has a ship row but no tb_groupinfo row is left
		// out. The result is an empty list when nothing matches.
		String sql="select s.groupId,i.groupName,i.headImage,i.groupDesc from tb_groupship s,tb_groupinfo i " +
				" where s.groupId=i.groupId ";
		database = this.getReadableDatabase();
		cursor = database.rawQuery(sql,null);
		GroupInfoBean bean;
		while(cursor.moveToNext()){
			bean = new GroupInfoBean();
			bean.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
			bean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
			bean.setHeadImageUrl(cursor.getString(cursor.getColumnIndex("headImage")));
			bean.setGroupDescription(cursor.getString(cursor.getColumnIndex("groupDesc")));
			list.add(bean);
		}
		cursor.close();
		database.close();
		return list;
	}
	/**
	 * 通通讯录查找群组
	 * @param searchKey
	 * @return
	 */
	public List<AddressBookSearchBean> searchAddressBook(String searchKey,boolean isAll) {
		database = this.getReadableDatabase();
		// Both LIKE parameters are bound to the same value, so a group matches on its name or its
		// description.
		String sql="select s.groupId,i.groupName,i.headImage,i.groupDesc from tb_groupship s,tb_groupinfo i " +
				" where s.groupId=i.groupId and (groupName like ?" +
						" or groupDesc like ?) ";
		if(!isAll){
			// When isAll is false the result is capped at AddressBookSearchBo.groupSize rows
			// through limit 0,n.
			sql+=" limit 0,"+AddressBookSearchBo.groupSize;
		}
		// Wraps the key as %key% to match anywhere, e.g. "dev" matches "Android devs"; a % or _
		// inside searchKey also acts as a wildcard.
		String likeKey = "%"+searchKey+"%";
		cursor = database.rawQuery(sql,new String[]{likeKey, likeKey});
		List<AddressBookSearchBean> list = new ArrayList<AddressBookSearchBean>();
		while(cursor.moveToNext()){
			AddressBookSearchBean bean = new AddressBookSearchBean();
			bean.setContactId(cursor.getString(cursor.getColumnIndex("groupId")));
			bean.setContactName(cursor.getString(cursor.getColumnIndex("groupName")));
			bean.setContactSignature(cursor.getString(cursor.getColumnIndex("groupDesc")));
			bean.setHeadImageUrl(cursor.getString(cursor.getColumnIndex("headImage")));
			bean.setContactType(AddressBookSearchBean.AddressBookType.AddressBook_Group);
			list.add(bean);
		}
		cursor.close();
		database.close();
		return list;
	}
	
	/**
	 * 取得群组关系，主要包括显示群昵称等
	 * @param groupId
	 * @return
	 */
	public GroupShipBean getGroupShip(String groupId){
		// Always returns a non-null bean; with no row, showNickName keeps the bean's default, and
		// with several rows for one groupId the last row read wins.
		GroupShipBean bean = new GroupShipBean();
		String sql="select showNickName from tb_groupship where groupId=?";
		database = this.getReadableDatabase();
		cursor = database.rawQuery(sql, new String[]{groupId});
		while (cursor.moveToNext()) {
			bean.setShowNickName(cursor.getInt(cursor.getColumnIndex("showNickName"))==1);
		}
		cursor.close();
		database.close();
		return bean;
	}

	/**
	 * 将服务器返回的群组关系存入本地缓存，并删除服务器中已不存在的群组
	 */
	@Override
	public void saveServiceDataList(Object obj) {
		// This is an unchecked cast, so obj must be a List of GroupShipBean.
		List<GroupShipBean> list = (List<GroupShipBean>) obj;
		try {
			database = this.getWritableDatabase();
			List<String> shipIdList = new ArrayList<String>();
			for (GroupShipBean bean : list) {
				this.addServiceShip(bean,database);
				shipIdList.add(bean.getGroupId());
			}
			// shipIdList holds every server groupId, so this deletes tb_groupship rows for groups
			// that are no longer returned, plus their chat-list rows of type "2". Any exception
			// stops the sync silently, and the shared handle is still closed in finally.
			this.compareServiceAndLocalData(TABLE_NAME, "groupId", "2", shipIdList, database);
		} catch (Exception e) {
		} finally{
			database.close();
		}
		
	}
	
	
	
	
}
