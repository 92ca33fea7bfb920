/*
 * A base for relationship tables that keeps such a table, the tb_userinfo profile cache and
 * tb_chat_list consistent. Table names come either from the two-argument constructor or from
 * arguments to the table-aware methods. Sync compares the server's ids with the local column and
 * deletes the local rows that are missing from the server, along with their recent-chat rows. It
 * then sends an ordered broadcast so the chat list reloads. The class also offers address book
 * search and per-friend feed visibility flags stored on the relationship table.
 */
package com.cysabex.relationship.dao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.chatdialogue.activity.ChatListFragment;
import com.cysabex.common.base.BaseDao;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.FriendsShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;

import java.util.ArrayList;
import java.util.List;

public class UserShipDao extends BaseDao{
	private UserInfoDao userInfoDao;
	private FriendNameDao friendNameDao;
	public UserShipDao(Context context) {
		super(context);
		this.init(context);
	}
	public UserShipDao(Context context,String tableName) {
		super(context,tableName);
		this.init(context);
	}
	/**
	 * Called from both constructors so the helper DAOs exist whichever constructor is used.
	 */
	private void init(Context context) {
		userInfoDao = new UserInfoDao(context);
		friendNameDao = new FriendNameDao(context);
	}


	/**
	 * Saves the profile first and then the friend name record, both on the caller's handle, which
	 * is neither opened nor closed here.
	 */
	public void addShip(UserInfoBean userInfo,SQLiteDatabase db ){
		userInfoDao.addUserInfo(userInfo, db);
		friendNameDao.saveFriendName(userInfo, db);
	}
	public void deleteAllShip(String tableName,String chatType){
		database = this.getWritableDatabase();  
		// Chat rows are deleted first because this subquery reads userIds from tableName, which
		// would return nothing after the table is emptied. Only chat rows of the given chatType
		// are removed.
		String sql = "delete from tb_chat_list where userId in (select userId from "+tableName+")" +
				" and chatType=?";
		database.execSQL(sql, new Object[]{chatType});
        sql = "delete from "+tableName;
        database.execSQL(sql);
        database.close();
        this.refreshChatList();
	}
	/**
	 * 删除该好友的最近聊天记录，即最近聊天列表中不显示该好友的聊天信息
	 * @param userId
	 */
	public void deleteChatList(String userId,String chatType,SQLiteDatabase db){
		String sql = "delete from tb_chat_list where userId =? and chatType =?";
        db.execSQL(sql, new Object[]{userId, chatType});
	}
	/**
	 * 对聊天列表进行刷新，删除关系后调用
	 */
	protected void refreshChatList() {
		Intent intent=new Intent();
		intent.setAction(ChatListFragment.REFRESH_LIST); 
		// The null permission means any registered receiver of REFRESH_LIST gets the broadcast.
		mContext.sendOrderedBroadcast(intent, null);
	}

	/**
	 * 比较服务器返回的数据与本地缓存的数据，将服务器中已经不存在的缓存进行删除
	 * @param tableName
	 * @param columName  id列的列名
	 * @param serverList  服务器接口返回的数据
	 */
	protected void compareServiceAndLocalData(String tableName,String columName,String chatType,List<String> serverList,SQLiteDatabase db){
		// Collects the ids that are missing from serverList and deletes them only after the cursor
		// is closed. For example, local ids 10, 11, 12 against server [10, 12] deletes row 11 and
		// its chat rows of chatType, then sends one refresh; if every id is still on the server,
		// nothing is broadcast. List.contains compares strings, so server ids must match the
		// stored text exactly. Errors are printed and swallowed.
		try {
			String sql="select "+columName+" from "+tableName;
			cursor = db.rawQuery(sql, null);
			List<String> deleteIdList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String columValue= cursor.getString(cursor.getColumnIndex(columName));
				if(!serverList.contains(columValue)){
					deleteIdList.add(columValue);
				}	
			}
			cursor.close();
			if(deleteIdList.size()>0){
				for (String columValue : deleteIdList) {
					sql = "delete from "+tableName+" where "+columName+" =?";
					db.execSQL(sql, new Object[]{columValue});
					this.deleteChatList(columValue, chatType, db);
				}
				//对聊天列表进行刷新，删除关系后调用
				this.refreshChatList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 通讯录搜索
	 * @param searchKey
	 * @return
	 */
	public List<AddressBookSearchBean> searchAddressBook(String tableName,String searchKey,boolean isAll,String notInIds) {
		database = this.getReadableDatabase();
		//按备注名、简介搜索
		String sql="select s.userId,u.*,n.noteName from "+tableName+" s,tb_userinfo u,tb_friend_note_name n " +
				" where s.userId=u.userId and s.userId=n.userId and (noteName like ?" +
						" or signature like ?)";
		if(notInIds!=null){
			// notInIds is inserted verbatim, so it must already be a comma-separated SQL list such
			// as '1','2'; null skips the filter.
			sql+=" and s.userId not in ("+notInIds+")";
		}
		if(!isAll){
			sql+=" limit 0,"+AddressBookSearchBo.groupSize;
		}
		String likeKey = "%"+searchKey+"%";
		// The key is wrapped as %key% for both the note name and the signature match; with isAll
		// false, results are capped at AddressBookSearchBo.groupSize.
		cursor = database.rawQuery(sql, new String[]{likeKey, likeKey});
		List<AddressBookSearchBean> list = new ArrayList<AddressBookSearchBean>();
		while(cursor.moveToNext()){
			AddressBookSearchBean bean = new AddressBookSearchBean(cursor);
			list.add(bean);
		}
		cursor.close();
		database.close();
		return list;
	}
	
	/**
	 * 获取本地通讯录好友关系实体，并非取得好友信息
	 * @param userId
	 * @return
	 */
	public UserShipBean getUserShipSetting(String userId){
		// Reads from the tableName this instance holds and returns null when no row matches; if
		// several rows match, the last one wins. The returned value is always a FriendsShipBean.
		FriendsShipBean shipBean = null;
		String sql = "select * from "+tableName+" where userId= ?";
		database = this.getReadableDatabase();
		cursor = database.rawQuery(sql, new String[]{userId});
		while (cursor.moveToNext()) {
			shipBean = new FriendsShipBean();
			shipBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			shipBean.setNotOpenHeadLineForHe(cursor.getInt(cursor.getColumnIndex("notOpenHeadLineForHe")));
			shipBean.setNotOpenHisHeadLine(cursor.getInt(cursor.getColumnIndex("notOpenHisHeadLine")));
		}
		cursor.close();
		database.close();
		return shipBean;
	}
	
	/**
	 * 不允许他看朋友圈
	 * @param friendId  对方用户id
	 * @param status    true为不允许他看朋友圈，false为允许他看朋友圈
	 */
	public void notOpenHeadLineForHe(String friendId,boolean status) {
		String sql = "update "+tableName+" set notOpenHeadLineForHe=? where userId=? ";
		database = this.getWritableDatabase(); 
		// The boolean is turned into an int by ValueUtil.getIntValue and bound as text; every row
		// for friendId in this instance's table is updated.
		database.execSQL(sql,new String[]{ValueUtil.getIntValue(status)+"",friendId});
		database.close();
	}
	
	/**
	 * 不允许看他的朋友圈
	 * @param friendId
	 * @param status
	 */
	public void notOpenHisHeadLine(String friendId,boolean status) {
		String sql = "update "+tableName+" set notOpenHisHeadLine=? where userId=? ";
		database = this.getWritableDatabase(); 
		// Same conversion as notOpenHeadLineForHe, but it writes the notOpenHisHeadLine column.
		database.execSQL(sql,new String[]{ValueUtil.getIntValue(status)+"",friendId});
		database.close();
	}
	
	
	
}
