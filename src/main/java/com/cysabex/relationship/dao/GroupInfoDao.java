/*
 * Caches group profiles with one row per groupId. addGroupInfo inserts a new row inside a
 * transaction, or, when the id already exists, delegates to updateGroupInfo, which rewrites only
 * the description, max users and whichever image paths are present. getGroupDetail joins this
 * table with tb_groupship and the member table to merge the profile with the logged-in user's own
 * membership row. Methods without a database parameter open and close the inherited connection
 * themselves, while the overloads taking one leave it open for the caller.
 */
package com.cysabex.relationship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseDao;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.GroupShipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组缓存表
 */
public class GroupInfoDao extends BaseDao {

	public final static String TABLE_NAME = "tb_groupinfo";
	private final String TAG = getClass().getName();

	public GroupInfoDao(Context context) {
		super(context);
	}

	public static void createTable(SQLiteDatabase db) {
		// Images are stored as path strings only; the beans are rebuilt from these paths on read.
		String sql = "create table "
				+ TABLE_NAME
				// 群组id,群组主键
				+ "(groupId integer primary key"
				// 群组名称
				+ ",groupName varchar"
				// 群组描述
				+ ",groupDesc varchar"
				// 默认最大人数
				+ ",maxUser integer"
				// 群头像
				+ ",headImage varchar"
				// 背景
				+ ",bgImage varchar"
				// 创建者id
				+ ",creatorId integer"
				// 最后更新时间
				+ ",editDate long)";
		db.execSQL(sql);
	}

	/**
	 * 添加群组本地信息
	 * 
	 * @param group
	 */
	public void addGroupInfo(GroupInfoBean group) {
		try {
			// Any failure while adding is printed rather than thrown, and the connection is closed
			// in finally.
			database = this.getWritableDatabase();
			addGroupInfo(group, database);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	public void addGroupInfo(GroupInfoBean group, SQLiteDatabase database) {
		// 数据库存在此数据，直接更新
		if (dataExists(TABLE_NAME, "groupId", group.getGroupId(), database)) {
			// The update path leaves groupName, creatorId and editDate unchanged, so re-adding an
			// existing group keeps the stored values of those columns.
			updateGroupInfo(group, database);
			return;
		}
		ContentValues v = new ContentValues();
		try {
			database.beginTransaction();

			v.put("groupId", group.getGroupId());
			v.put("groupName", group.getGroupName());
			v.put("groupDesc", group.getGroupDescription());
			v.put("maxUser", group.getMaxUsers());

			ImageBean headImage = group.getHdImageBean();
			// A missing image bean leaves the column null in the new row.
			if (headImage != null) {
				v.put("headImage", headImage.getImagePath());
			}
			ImageBean bgImage = group.getBgImageBean();
			if (bgImage != null) {
				v.put("bgImage", bgImage.getImagePath());
			}
			v.put("editDate", group.getModificationDate());
			v.put("creatorId", group.getCreatorId());

			database.insert(TABLE_NAME, null, v);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 删除群组信息
	 * 
	 * @param groupId
	 */
	public void delete(String groupId) {
		String sql = "delete from " + TABLE_NAME + " where groupId =?";
		database = this.getWritableDatabase();
		database.execSQL(sql, new Object[]{groupId});
		database.close();
	}

	/**
	 * 更新群组
	 * 
	 * @param group
	 */
	public void updateGroupInfo(GroupInfoBean group) {
		database = this.getWritableDatabase();
		updateGroupInfo(group, database);
		database.close();
	}

	public void updateGroupInfo(GroupInfoBean group, SQLiteDatabase database) {
		List<Object> args = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		// The SET clause grows with the optional image columns, and args are appended in the same
		// order as the placeholders, with groupId always last; with both images present the
		// statement is "set groupDesc =?,maxUser =?,headImage =?,bgImage =? where groupId =?" with
		// five args.
		sb.append("update " + TABLE_NAME + " set groupDesc =?,maxUser =?");
		args.add(group.getGroupDescription());
		args.add(group.getMaxUsers());

		// A null image bean keeps the stored path instead of clearing it.
		if (group.getHdImageBean() != null) {
			sb.append(",headImage =?");
			args.add(group.getHdImageBean().getImagePath());
		}
		if (group.getBgImageBean() != null) {
			sb.append(",bgImage =?");
			args.add(group.getBgImageBean().getImagePath());
		}
		sb.append(" where groupId =?");
		args.add(group.getGroupId());
		String sql = sb.toString();

		// Runs on the caller's connection without its own transaction, and does not close it.
		database.execSQL(sql, args.toArray());
	}

	public GroupShipBean getGroupDetail(String groupId) {
		GroupShipBean group = null;
		// The result needs a tb_groupship row and a member row for the logged-in user; without
		// them the method returns null even when this table holds the group.
		String sql = "select g.*,s.showNickName,m.nickName,m.role from "
				+ GroupInfoDao.TABLE_NAME + " g,tb_groupship s,"
				+ GroupMemberDao.TABLE_NAME + " m where g.groupId=s.groupId and m.groupId=s.groupId and "
				+ " s.groupId = ? and m.userId=?";
		database = getReadableDatabase();
		cursor = database.rawQuery(sql, new String[] { groupId, CysaBexApp.getLoginUserId() });

		// Only the first matching row is read.
		if (cursor.moveToNext()) {
			group = new GroupShipBean();
			group.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
			group.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
			group.setGroupDescription(cursor.getString(cursor.getColumnIndex("groupDesc")));
			group.setMaxUsers(cursor.getString(cursor.getColumnIndex("maxUser")));

			// An ImageBean is created even when the column is null, so the returned group never
			// has null image beans.
			group.setHdImageBean(new ImageBean(cursor.getString(cursor.getColumnIndex("headImage"))));
			group.setBgImageBean(new ImageBean(cursor.getString(cursor.getColumnIndex("bgImage"))));
			group.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorId")));
			// showNickName is stored as an int; only 1 maps to true.
			group.setShowNickName(cursor.getInt(cursor.getColumnIndex("showNickName")) == 1);
			group.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
			group.setRole(cursor.getInt(cursor.getColumnIndex("role")));
		}
		cursor.close();
		database.close();
		Log.i(TAG, "本地获取群详情");
		return group;
	}
	
	/**
	 * 根据groupId查询群名称
	 */
	public String getGroupNameById(String groupId) {
		String sql = "select groupName from " + TABLE_NAME + " where groupId=?";
		String groupName = null;
		database = this.getReadableDatabase();
		cursor = database.rawQuery(sql, new String[]{ groupId });
		// groupId is the primary key, so at most one row is read; null is returned when the group
		// is not cached.
		while (cursor.moveToNext()) {
			groupName = cursor.getString(cursor.getColumnIndex("groupName"));
		}
		cursor.close();
		database.close();
		return groupName;
	}
}
