/*
 * Stores colleague relationships in tb_colleagueship, keyed in practice by the pair teamId and
 * userId, since the same user can belong to several teams. Writes use a check-then-insert pattern
 * with the parent UserShipDao filling the remaining columns. Readers join the table with
 * tb_userinfo and the note name table to build colleague lists or search results, mostly for the
 * logged-in user's team from LoginUserBean. Syncing a server list for a team also deletes local
 * members the server no longer returns, together with their chat list rows, and refreshes the chat
 * list once.
 */
package com.cysabex.relationship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysabex.common.base.BaseService;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.ColleageShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事的客户关系数据库操作
 */
public class ColleagueShipDao extends UserShipDao implements BaseService.SaveServiceDataListener {

	private final String TAG = getClass().getName();
	public static final String TABLE_NAME="tb_colleagueship";
	
	public ColleagueShipDao(Context context) {
		super(context,TABLE_NAME);
	}
	
	public static void createTable(SQLiteDatabase db){
		// No primary key or unique constraint is declared, so one row per team and user is kept
		// only by addShip checking dataExists first.
		db.execSQL("create table tb_colleagueship (" +
				"teamId integer," +
				"userId integer," +
				"notOpenHeadLineForHe int," +
				"notOpenHisHeadLine int)");
	}
	
	
	/**
	 * Opens and closes its own writable database around the two-argument addShip.
	 */
	public void addShip(ColleageShipBean baseBean){
		database = getWritableDatabase();
		addShip(baseBean, database);
		database.close();
	}
	
	/*
	 * 已存在则进行更新操作，否则插入
	 */
	public void addShip(ColleageShipBean baseBean, SQLiteDatabase db) {
		// Existence is checked on the team and user pair, so the same user in another team gets a
		// separate row.
		boolean exists=dataExists(baseBean.getTeamId(),baseBean.getUserId(), db);
		if(exists){
			super.addShip(baseBean,db);
		}else{
			// A failure at any step is swallowed; since setTransactionSuccessful is not reached,
			// endTransaction rolls back both the insert and the parent write.
			try {
				ContentValues values = new ContentValues();
				values.put("teamId",baseBean.getTeamId());
				values.put("userId",baseBean.getUserId());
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
	
	public boolean dataExists(String teamId,String userId, SQLiteDatabase db){
		boolean exists=false;
		String sql="select count(*) as num from tb_colleagueship where teamId=? and userId=?";
		 cursor=db.rawQuery(sql, new String[]{teamId,userId});
		int num=0;
		 // count(*) returns one row, so the loop reads it once; any count above zero counts as
		 // present.
		 while(cursor.moveToNext()){
			 num=cursor.getInt(cursor.getColumnIndex("num"));
		 }
		 cursor.close();
		 if(num>0){
			 exists=true;
		 }
		
		return exists;
	}
	
	public void deleteShip(String objectUserId){

		String sql="delete from "+TABLE_NAME+" where userId =? and teamId=?";
		database = getWritableDatabase();
		// This form always uses the logged-in user's current team id; use the two-argument form
		// for any other team.
		database.execSQL(sql, new Object[]{objectUserId, LoginUserBean.getInstance().getMyTeamId()});
		database.close();
	 
	}
	
	/**
	 * 删除指定团队中的同事关系
	 */
	public void deleteShip(String objectUserId,String teamId){

		String sql="delete from "+TABLE_NAME+" where userId =? and teamId=?";
		database = getWritableDatabase();
		database.execSQL(sql, new Object[]{objectUserId, teamId});
		database.close();
	}
	
	
	public void deleteTeamShip(String teamId){

		database = getWritableDatabase();
		
		//删除团队就删除聊天列表 不用发广播
		String sql="delete from tb_chat_list where userId in (select userId from "+TABLE_NAME+" where teamId=?) and chatType=1";
		database.execSQL(sql, new Object[]{teamId});
		
		sql="delete from "+TABLE_NAME+" where teamId =?";
		
		database.execSQL(sql, new Object[]{teamId});
		database.close();
	 
	}
	
	/**
	 * 从本地主动获取同事列表
	 */
	public List<UserInfoBean> getColleagueList(String teamId) {
		Log.i(TAG, "getColleagueList from loacal");
		List<UserInfoBean> list=new ArrayList<UserInfoBean>();
		database = getReadableDatabase();
		// Inner join, so colleagues missing from tb_userinfo or the note name table are left out.
		String sql = "select s.userId,u.signature,n.noteName from tb_colleagueship s,tb_userinfo u,"+FriendNameDao.TABLE_NAME+" n where s.userId=u.userId and s.userId=n.userId and s.teamId=?";
		cursor = database.rawQuery(sql, new String[]{teamId});
		while (cursor.moveToNext()) {
			ColleageShipBean shipBean=new ColleageShipBean(cursor);
			list.add(shipBean);
		}
		cursor.close();
		database.close();
		
		return list;
	}
	
	/**
	 * 从本地查询同事列表
	 */
	public List<AddressBookSearchBean> searchColleague(String keyWords, boolean more,String notInIds) {
		Log.i(TAG, "getColleagueList from loacal");
		List<AddressBookSearchBean> list=new ArrayList<AddressBookSearchBean>();
		database = getReadableDatabase();
		// This search reads the note name table left-joined to tb_userinfo and does not filter by
		// tb_colleagueship or team. A match on either noteName or signature counts.
		String sql="select u.*,n.noteName from "+FriendNameDao.TABLE_NAME
				+" n LEFT OUTER JOIN tb_userinfo u ON u.userId = n.userId "
				+" where (n.noteName like ? or signature like ?)";
		if(notInIds!=null){
			// notInIds is pasted into the SQL as written, so it must already be a comma-separated
			// list of ids the SQL can read.
			sql+=" and u.userId not in ("+notInIds+")";
		}
		if(!more){
			// Without more, results are capped at AddressBookSearchBo.groupSize rows starting from
			// row 0.
			sql+=" limit 0," + AddressBookSearchBo.groupSize;
		}
		// The keyword is wrapped in % on both sides for a contains match; an empty keyword matches
		// every non-null value.
		String likeKey="%" + keyWords + "%";
		cursor = database.rawQuery(sql, new String[]{likeKey, likeKey});
		
		while (cursor.moveToNext()) {
			AddressBookSearchBean bean = new AddressBookSearchBean(cursor);
			list.add(bean);
		}
		cursor.close();
		database.close();
		
		return list;
	}
	
	/**
	 * 从本地读取成员列表
	 */
	public List<UserInfoBean> getMemberList() {
		Log.i(TAG, "getMemberList from loacal");
		List<UserInfoBean> list=new ArrayList<UserInfoBean>();
		database = getReadableDatabase();
		String sql = "select s.userId,u.signature,n.noteName from tb_colleagueship s,tb_userinfo u,"+FriendNameDao.TABLE_NAME+" n where s.userId=u.userId and s.userId=n.userId and s.teamId=?";
		cursor = database.rawQuery(sql, new String[]{LoginUserBean.getInstance().getMyTeamId()});
		while (cursor.moveToNext()) {
			ColleageShipBean shipBean=new ColleageShipBean(cursor);
			list.add(shipBean);
		}
		cursor.close();
		database.close();
		
		return list;
	}
	
	/**
	 * 从本地查询当前团队的成员
	 */
	public List<AddressBookSearchBean> searchMember(String keyWords, boolean more,String notInIds,String role) {
		List<AddressBookSearchBean> list=new ArrayList<AddressBookSearchBean>();
		database = getReadableDatabase();
		
		// The inner query finds distinct team members whose note name or signature matches. The
		// outer query then fetches their full user rows, so a user is returned only once.
		String	 sql="select u1.*, n1.noteName from tb_friend_note_name n1 "
					+"LEFT OUTER JOIN tb_userinfo u1 ON n1.userId = u1.userId"
					+" WHERE u1.userId IN "
					+"(SELECT DISTINCT u.userId FROM tb_friend_note_name n, tb_userinfo u, tb_colleagueship s"
					+ " WHERE s.userId=u.userId and s.userId=n.userId and s.teamId=?"
					+ " and (noteName like ? or signature like ?))" ;
		
		if(notInIds!=null){
			sql+=" and u1.userId not in ("+notInIds+")";
		}
		
		if(role !=null){
			sql+=" and u1.role = ?";
		}
		
		if(!more){
			sql+=" limit 0," + AddressBookSearchBo.groupSize;
		}
		String likeKey="%" + keyWords + "%";
		String[] args;
		// Placeholders are teamId, two like keys and then role, the same order the clauses were
		// added to the SQL; role is bound only when its clause was added.
		if(role !=null){
			args=new String[]{LoginUserBean.getInstance().getMyTeamId(), likeKey, likeKey, role};
		}else{
			args=new String[]{LoginUserBean.getInstance().getMyTeamId(), likeKey, likeKey};
		}
		cursor = database.rawQuery(sql, args);
		
		while (cursor.moveToNext()) {
			AddressBookSearchBean bean = new AddressBookSearchBean(cursor);
			list.add(bean);
		}
		cursor.close();
		database.close();
		
		return list;
	}
	
	/**
	 * 判断同事在该团队中是否只有一条记录
	 * @param teamId
	 * @param colleagueId
	 * @return
	 */
	public boolean colleagueIsOnlyInTeam(String teamId,String colleagueId){
		boolean flag = false;
		int temp = 0;
		database = getReadableDatabase();
		String sql="select count(*) as num from tb_colleagueship where teamId=? and userId=?";
		cursor = database.rawQuery(sql, new String[]{teamId, colleagueId});
		
		while (cursor.moveToNext()) {
			temp = cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();
		database.close();
		
		// True only for exactly one row: 0 (not in the team) and 2 or more (duplicate rows) both
		// give false.
		if(temp==1){
			flag = true;
		}
		
		return flag;
	}
	
	@Override
	public void saveServiceDataList(Object list) {
		@SuppressWarnings("unchecked")
		List<ColleageShipBean> friendsInfoList=(List<ColleageShipBean>)list;
		database = getWritableDatabase();
		try {
			List<String> userIdList=new ArrayList<String>();
			for(ColleageShipBean bean:friendsInfoList){
				addShip(bean,database);
				userIdList.add(bean.getUserId());
			}
			// The team id comes from the first entry, so all entries must belong to one team. An
			// empty list throws here, the exception is swallowed, and nothing is cleaned up.
			String teamId=friendsInfoList.get(0).getTeamId();
			compareServiceAndLocalData(userIdList,teamId,database);
		}catch (Exception e) {
		}finally {
			database.close();
		}
	}
	
	
	/**
	 * 比较最新同事与本地的比较如果有不存在的删除之
	 * @param userList
	 * @param teamId
	 * @param db
	 */
	protected void compareServiceAndLocalData(List<String> userList,String teamId,SQLiteDatabase db){
		String sql="select userId from "+TABLE_NAME+" where teamId=?";
		cursor=db.rawQuery(sql, new String[]{teamId});
		List<String> deleteUserIdList=new ArrayList<String>();
		while (cursor.moveToNext()) {
			String userId=cursor.getString(cursor.getColumnIndex("userId"));
			// Example: local team rows A, B, C and server list A, C leave B to delete. contains
			// does a linear scan of the list.
			if(!userList.contains(userId)){
				deleteUserIdList.add(userId);
			}
		}
		cursor.close();
		// Each stale member's row and type 1 chat rows are deleted; refreshChatList runs once only
		// if at least one member was removed.
		if(deleteUserIdList.size()>0){
			for(String userId:deleteUserIdList){
				sql="delete from "+TABLE_NAME+" where userId =? and teamId=?";
				db.execSQL(sql, new Object[]{userId, teamId});
				//删除同事的聊天列表数据
				deleteChatList(userId,"1", db);
			}
			//刷新聊天列表
			refreshChatList();
		}
	}

}
