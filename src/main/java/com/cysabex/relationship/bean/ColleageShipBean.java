/*
 * Builds colleague entries from one of three sources: a server response item, a database cursor
 * row, or an existing UserInfoBean. The two static parsers turn the "data" array of a response
 * into colleagues. They tag each colleague with a team id, which is either the one passed in or
 * the logged-in user's own team. Both parsers throw a plain Exception when the response has no
 * "data" list, and return an empty list for an empty one.
 */
package com.cysabex.relationship.bean;

import android.database.Cursor;

import com.cysabex.common.others.http.ResultItem;
import com.cysabex.login.bean.LoginUserBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取同事信息
 * 
 */
public class ColleageShipBean extends UserShipBean implements Serializable {

	private static final long serialVersionUID = 2339208960392281128L;

	/** 团队Id */
	private String teamId;

	public ColleageShipBean() {
		super();
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	/***
	 * 构造联系人关系
	 * 
	 * @param item
	 */
	public ColleageShipBean(ResultItem item) {
		// Parses one colleague from a response item. The user name is set twice, and the value of
		// the "username" key, when present, is the one kept.
		this.setRealUserName(item.getString("name"));;
		this.setUserName(item.getString("userName"));
		this.setSignature(item.getString("signature"));
		this.setUserId(item.getString("userId"));
		this.setRemark(item.getString("noteName"));
		// The role is read as an int and stored as its decimal text, so 3 becomes "3".
		this.setRole(item.getIntValue("role") + "");
		this.setTelephone(item.getString("telephone"));//用户电话号码
		if (item.getString("username") != null) {
			this.setUserName(item.getString("username"));
		}
		this.setContactAddress(item.getString("contactAddress"));//联系地址
	}

	/***
	 * 构造联系人关系
	 * 
	 * @param cursor
	 */
	public ColleageShipBean(Cursor cursor) {
		// userId
		this.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		// The user name comes from the noteName column; only id, name and signature are set from a
		// cursor.
		this.setUserName(cursor.getString(cursor.getColumnIndex("noteName")));
		this.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
	}

	/***
	 * 构造联系人关系
	 * 
	 * @param user
	 */
	public ColleageShipBean(UserInfoBean user) {
		// Copies the contact fields from the user bean; remark, role and team id are not copied.
		this.setRealUserName(user.getRealUserName());
		this.setUserName(user.getUserName());
		this.setSignature(user.getSignature());
		this.setUserId(user.getUserId());
		this.setTelephone(user.getTelephone());//用户电话号码
		this.setContactAddress(user.getContactAddress());//联系地址
	}

	/* **************************************************************
	 * Json对象转换bean类
	 * **************************************************************
	 */

	/***
	 * 解析同事列表,需要保存team
	 */
	public static List<ColleageShipBean> getColleagueListBean(
			ResultItem resultItem, String teamId) throws Exception {
		List<ResultItem> items = resultItem.getItems("data");
		if (items == null) {
			throw new Exception();
		}
		List<ColleageShipBean> friends = new ArrayList<ColleageShipBean>();
		for (ResultItem item : items) {
			ColleageShipBean colleageShip = new ColleageShipBean(item);
			// Every colleague gets the caller's teamId, so all entries from one call share one
			// team.
			colleageShip.setTeamId(teamId);
			friends.add(colleageShip);
		}
		return friends;
	}
	
	/***
	 * 解析团队成员列表
	 */
	public static List<ColleageShipBean> getMemberListBean(
			ResultItem resultItem) throws Exception {
		List<ResultItem> items = resultItem.getItems("data");
		if (items == null) {
			throw new Exception();
		}
		List<ColleageShipBean> friends = new ArrayList<ColleageShipBean>();
		for (ResultItem item : items) {
			ColleageShipBean colleageShip = new ColleageShipBean(item);
			// The team id comes from the logged-in user rather than a parameter, and it is read
			// again for each item.
			colleageShip.setTeamId(LoginUserBean.getInstance().getMyTeamId());
			friends.add(colleageShip);
		}
		return friends;
	}

}
