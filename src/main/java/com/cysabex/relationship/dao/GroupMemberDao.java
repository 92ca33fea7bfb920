/*
 * Caches group membership as rows of groupId, userId, nickName and role; the table has no key, so
 * addMember keeps each pair single by checking dataExists before inserting. Batch deletes and role
 * changes take a comma-separated id string, split it, and build an IN list or an OR chain of
 * placeholders whose arguments come from whereArgs with groupId first. addManagers sets role to 1,
 * deleteManagers sets it to 0, and getMembersList treats 2 specially. Methods without a database
 * parameter open and close the inherited connection; overloads taking one leave it to the caller.
 */
package com.cysabex.relationship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseDao;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员缓存表
 *
 */
public class GroupMemberDao extends BaseDao {
	public final static String TABLE_NAME = "tb_groupmember";

	public GroupMemberDao(Context context) {
		super(context);
	}
	
	public static void createTable(SQLiteDatabase db) {
		// No primary key or unique constraint, so duplicate pairs are prevented only by the check
		// in addMember.
		String sql = "create table "
				+ TABLE_NAME
				+ " (groupId integer"
				+ ",userId integer"
				+ ",nickName varchar"
				+ ",role integer"
				+ ")";
		db.execSQL(sql);
	}

	public void addMember(GroupShipBean ship) {
		try {
			// Failures are printed rather than thrown, and the connection is closed in finally.
			database = this.getWritableDatabase();
			addMember(ship, database);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	public void addMember(GroupShipBean ship, SQLiteDatabase database) {
		// 数据库存在此数据，直接更新
		if (dataExists(ship.getGroupId(), ship.getUserId(), database)) {
			updateMember(ship, database);
			return;
		}
		ContentValues v = new ContentValues();
		try {
			// Each new member is inserted in its own transaction; an exception skips
			// setTransactionSuccessful and rolls it back.
			database.beginTransaction();

			v.put("groupId", ship.getGroupId());
			v.put("userId", ship.getUserId());
			v.put("nickName", ship.getNickName());
			v.put("role", ship.getRole());

			database.insert(TABLE_NAME, null, v);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 更新成员信息
	 * 
	 * @param ship
	 * @param database
	 */
	public void updateMember(GroupShipBean ship, SQLiteDatabase database) {
		// Only nickName and role change; if no row matches the pair, nothing is updated.
		ContentValues v = new ContentValues();
		v.put("nickName", ship.getNickName());
		v.put("role", ship.getRole());
		database.update(TABLE_NAME, v, "groupId =? and userId =?", new String[] {
				ship.getGroupId(), ship.getUserId() });
	}
	
	public boolean dataExists(String groupId, String userId,
			SQLiteDatabase database) {
		// count(*) always yields exactly one row, so the loop reads that single count, and any
		// match gives true.
		String sql = "select count(*) as num from " + TABLE_NAME + " where groupId=? and userId=?";

		cursor = database.rawQuery(sql, new String[]{ groupId, userId });
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();
		return count > 0;
	}
	
	/**
	 * There is no outer transaction here; each new member gets the per-row transaction inside
	 * addMember on the shared connection.
	 */
	public void addMemberList(List<GroupShipBean> ships, SQLiteDatabase database){
        for (GroupShipBean ship : ships) {
            addMember(ship, database);
        }
	}
	
	/**
	 * 批量删除成员
	 * @param groupId
	 * @param userIds
	 */
	public void deleteMembers(String groupId, String userIds) {
		database = getWritableDatabase();
		database.beginTransaction();
		try {
			// Ids are split on commas and trimmed by whereArgs, so "5, 7" gives placeholders "?,?"
			// and args groupId, "5", "7"; any exception is swallowed and the delete rolled back.
			String[] userId = userIds.split(",");
			database.delete(TABLE_NAME, "groupId=? AND userId in (" + placeholders(userId.length) + ")",
					whereArgs(groupId, userId));
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	/**
	 * Same delete as above on the caller's connection, which is left open afterwards.
	 */
	public void deleteMembers(String groupId, String userIds, SQLiteDatabase database) {
		database.beginTransaction();
		try {
			String[] userId = userIds.split(",");
			database.delete(TABLE_NAME, "groupId=? AND userId in (" + placeholders(userId.length) + ")",
					whereArgs(groupId, userId));
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
	}
	
	public List<UserInfoBean> getMembersList(String groupId, int gropRole, String keyWords){
		List<UserInfoBean> list = new ArrayList<UserInfoBean>();
		
		StringBuilder sql = new StringBuilder();
		// The inner join drops members without a tb_userinfo row, and the keyword is matched with
		// LIKE against either nickname or signature.
		sql.append("select m.*,u.signature from " + TABLE_NAME + " m,tb_userinfo u where m.userId=u.userId and groupId =?"
				+ " and (m.nickName like ? or signature like ?)");
		// A negative role applies no filter, 2 keeps everyone whose role is not 2, and any other
		// value keeps that exact role, so 1 appends " and m.role=1".
		if (gropRole >= 0) {
			if (gropRole == 2) {
				sql.append(" and m.role!=2");
			}else {
				sql.append(" and m.role=" + gropRole);
			}
		}
		// An empty keyWords gives "%%", which matches any row whose nickname or signature is
		// non-null.
		String likeWords = "%" + keyWords + "%";
		database = this.getReadableDatabase();
		cursor = database.rawQuery(sql.toString(), new String[]{groupId, likeWords, likeWords});
		while(cursor.moveToNext()){
			UserInfoBean user = new UserInfoBean();
			user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("nickName")));
			user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			user.setRole(cursor.getString(cursor.getColumnIndex("role")));
			list.add(user);
		}
		cursor.close();
		database.close();
		return list;
	}
	
	public void addManagers(String groupId, String userIds){
		database = getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("role", 1);
			
			// Builds an OR chain with one placeholder per id, so "5,7" becomes "groupId=? AND (
			// userId=? or userId=?)" with args groupId, "5", "7".
			String sqlWhere = "groupId=? AND (";
			String[] userId = userIds.split(",");
			for (int i = 0; i < userId.length; i++) {
				if (i != userId.length - 1) {
					sqlWhere += " userId=? or";
				}else {
					sqlWhere += " userId=?)";
				}
			}
			database.update(TABLE_NAME, v, sqlWhere, whereArgs(groupId, userId));
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	public void deleteManagers(String groupId, String userIds){
		database = getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("role", 0);
			
			// Same OR chain as addManagers, with role set back to 0 for the listed ids.
			String sqlWhere = "groupId=? AND (";
			String[] userId = userIds.split(",");
			for (int i = 0; i < userId.length; i++) {
				if (i != userId.length - 1) {
					sqlWhere += " userId=? or";
				}else {
					sqlWhere += " userId=?)";
				}
			}
			database.update(TABLE_NAME, v, sqlWhere, whereArgs(groupId, userId));
			
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	public Map<String, String> getMemberNickName(String groupId){
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select userId,nickName from " + TABLE_NAME + " where groupId =?";
		database = getReadableDatabase();
		cursor = database.rawQuery(sql, new String[]{ groupId });
		while(cursor.moveToNext()){
			// If a user appears more than once in the group, the row read last overwrites the
			// earlier nickname.
			map.put(cursor.getString(cursor.getColumnIndex("userId")), cursor.getString(cursor.getColumnIndex("nickName")));
		}
		cursor.close();
		database.close();
		
		return map;
	}
	
	/**
	 * Callers pass the length of a split result, which is at least 1, so the IN list is never
	 * empty; 3 gives "?,?,?".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	private static String[] whereArgs(String groupId, String[] userIds) {
		// One slot more than the ids, with groupId first, to match the leading groupId=?
		// placeholder.
		String[] args = new String[userIds.length + 1];
		args[0] = groupId;
		for (int i = 0; i < userIds.length; i++) {
			args[i + 1] = userIds[i].trim();
		}
		return args;
	}

	public void updateNickName(String groupId, String nickName) {
		database = this.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("nickName", nickName);
		// Only the logged-in user's row in this group is changed, without a transaction.
		database.update(TABLE_NAME, v, "groupId =? and userId =?", new String[] {
				groupId, CysaBexApp.getLoginUserId() });
		database.close();
	}
}
