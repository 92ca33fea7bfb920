package com.cysabex.relationship.bean;

/**
 * 平台搜索(020007)的一条结果：用户(type 1)或群组(type 0)。
 */
public class MoreSearchBean {

	/**
	 * 1个人，0群组
	 */
	private Integer type;

	private String userId;

	private String userName;

	/**
	 * 个人的签名或群的描述
	 */
	private String description;

	private String groupId;

	private String groupName;

	private String groupHeadUrl;

	/**
	 * 是否与该用户已有关系
	 */
	private boolean isRelation;

	/**
	 * 是否已是该群成员
	 */
	private boolean isFlockRelation;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupHeadUrl() {
		return groupHeadUrl;
	}

	public void setGroupHeadUrl(String groupHeadUrl) {
		this.groupHeadUrl = groupHeadUrl;
	}

	public boolean getIsRelation() {
		return isRelation;
	}

	public void setRelation(boolean isRelation) {
		this.isRelation = isRelation;
	}

	public boolean getIsFlockRelation() {
		return isFlockRelation;
	}

	public void setFlockRelation(boolean isFlockRelation) {
		this.isFlockRelation = isFlockRelation;
	}
}
