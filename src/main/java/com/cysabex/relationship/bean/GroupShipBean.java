/*
 * Holds one user's membership in a group on top of the inherited group fields, and turns a server
 * result into a list of groups. getGroupListBean walks each entry under "data". For each one it
 * fills the group fields and images, then builds a member bean for every entry of
 * "groupMemberList" through the ResultItem constructor. It copies the login user's display flag
 * onto the group bean. The returned list is never null: it is empty when "data" is missing or
 * empty.
 */
package com.cysabex.relationship.bean;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupShipBean extends GroupInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String group_ship_delete_action = "group_ship_delete_action";
	public static String group_member_join_action = "group_member_join_action";

	/**
	 * Role codes to compare with the role field; GROUP_ROLE_ALL is -1, outside the 0 to 2 range of
	 * the other three codes.
	 */
	public final static int GROUP_ROLE_ALL = -1;
	public final static int GROUP_ROLE_MEMBER = 0;
	public final static int GROUP_ROLE_MANAGER = 1;
	public final static int GROUP_ROLE_NOT_CRATOR = 2;

	private String userId;
	/**
	 * Role code read from a member entry's "role" integer and matched against the GROUP_ROLE_
	 * constants.
	 */
	private int role;
	private String shipDate;

	private boolean isPush;

	private String nickName;

	/**
	 * True only when a member entry's "display" integer is 1. On a group bean built by
	 * getGroupListBean it mirrors the login user's own member entry, and stays false when that
	 * user is not listed.
	 */
	private boolean showNickName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isShowNickName() {
		return showNickName;
	}

	public void setShowNickName(boolean showNickName) {
		this.showNickName = showNickName;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getShipDate() {
		return shipDate;
	}

	public void setShipDate(String shipDate) {
		this.shipDate = shipDate;
	}

	public GroupShipBean() {
	}

	/**
	 * Builds a member bean from known values; shipDate stays null and showNickName stays false.
	 */
	public GroupShipBean(String groupId, String userId, int role, String nickName) {
		super();
		setGroupId(groupId);
		setUserId(userId);
		setRole(role);
		setNickName(nickName);

	}

	public static List<GroupShipBean> getGroupListBean(ResultItem resultItem) {
		List<ResultItem> resultList = resultItem.getItems("data");
		List<GroupShipBean> list = new ArrayList<GroupShipBean>();
		if (resultList != null && resultList.size() > 0) {
			for (ResultItem item : resultList) {
				GroupShipBean shipBean = new GroupShipBean();
				shipBean.setGroupId(item.getString("groupId"));
				shipBean.setGroupName(item.getString("name"));
				shipBean.setGroupDescription(item.getString("description"));
				shipBean.setMaxUsers(item.getString("maxUsers"));
				shipBean.setCreationDate(item.getString("creationDate"));
				// The head image is optional: without "gImageVO" neither the image bean nor the
				// head URL is set. When it is present, the URL repeats the image path.
				ResultItem headImg = item.getItem("gImageVO");
				if (headImg != null) {
					shipBean.setHdImageBean(new ImageBean(headImg
							.getString("imagePath"), headImg
							.getString("imageWidth"), headImg
							.getString("imageHeight"), headImg
							.getString("relatedType")));
					shipBean.setHeadImageUrl(headImg.getString("imagePath"));
				}
				ResultItem bgImg = item.getItem("bImageVO");
				if (bgImg != null) {
					shipBean.setBgImageBean(new ImageBean(bgImg
							.getString("imagePath"), bgImg
							.getString("imageWidth"), bgImg
							.getString("imageHeight"), bgImg
							.getString("relatedType")));
					shipBean.setBgImageUrl(bgImg.getString("imagePath"));
				}
				// Keeps the raw member items next to the parsed beans; members becomes an empty
				// list, not null, when the group has no members.
				List<ResultItem> memberList = item.getItems("groupMemberList");
				shipBean.setMemberItemList(memberList);
				List<GroupShipBean> members = new ArrayList<GroupShipBean>();
				if (memberList != null && memberList.size() > 0) {
					for (ResultItem memberItem : memberList) {
						String userId = memberItem.getItem("userVO").getString(
								"userId");
						GroupShipBean memberBean = new GroupShipBean(
								shipBean.getGroupId(), userId, memberItem);
						// Only the login user's own entry decides the group-level showNickName; if
						// several entries match, the last one wins.
						if(userId.equals(CysaBexApp.getLoginUserId())){
							shipBean.setShowNickName(memberBean.isShowNickName());
						}
						members.add(memberBean);

					}
				}
				shipBean.setMemberList(members);
				ResultItem creator = item.getItem("createUserVO");
				if (creator != null) {
					shipBean.setCreatorId(creator.getString("userId"));
				}
				list.add(shipBean);
			}
		}
		return list;
	}

	/**
	 * Parses one member entry; e.g. display 1 gives showNickName true, and display 0 or any other
	 * value gives false.
	 */
	public GroupShipBean(String groupId, String userId, ResultItem item) {
		super();
		setGroupId(groupId);
		setUserId(userId);
		setRole(item.getIntValue("role"));
		setShipDate(item.getString("joinDate"));
		setNickName(item.getString("nickname"));
		setShowNickName(item.getIntValue("display") == 1);
	}

}
