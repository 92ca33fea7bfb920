/*
 * Serializable record of one verification message: who applied or invited, which group it
 * concerns, the note sent with it, and its current state. Every value is kept as the string
 * received, including the type, the status and the times, and the setters store them without
 * checks. AudiInfoActivity writes status "1" or "2" into a record after a review and sends
 * verifyType and verifyId when deleting it. The class does not override equals, so list lookups
 * match by object identity.
 */
package com.cysabex.relationship.bean;

import java.io.Serializable;

/**
 * 一条验证消息：好友申请、团队申请、入群申请或群邀请(020001)。
 */
public class ApplyFriendAddGroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 验证信息或申请表单ID
	 */
	private String verifyId;
	/**
	 * 验证类型：1好友，2团队，3群，4群邀请
	 */
	private String verifyType;
	/**
	 * 申请留言
	 */
	private String remark;
	/**
	 * 状态：0待审核，1通过，2拒绝
	 */
	private String status;
	/**
	 * 申请时间(毫秒)
	 */
	private String applyDate;
	/**
	 * 处理时间
	 */
	private String handleDate;
	/**
	 * 申请人ID
	 */
	private String applyUserId;
	/**
	 * 申请人名称
	 */
	private String applyUsername;
	/**
	 * Id and name of the group the message concerns.
	 */
	private String groupId;
	private String groupName;
	/**
	 * 群头像地址
	 */
	private String groupHeadImageUrl;
	/**
	 * 邀请人ID
	 */
	private String inviteUserId;
	/**
	 * 邀请人名称
	 */
	private String inviteUsername;

	public String getVerifyId() {
		return verifyId;
	}

	public void setVerifyId(String verifyId) {
		this.verifyId = verifyId;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Holds "0", "1" or "2" as listed above; any other value is stored unchanged.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getHandleDate() {
		return handleDate;
	}

	public void setHandleDate(String handleDate) {
		this.handleDate = handleDate;
	}

	public String getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(String applyUserId) {
		this.applyUserId = applyUserId;
	}

	public String getApplyUsername() {
		return applyUsername;
	}

	public void setApplyUsername(String applyUsername) {
		this.applyUsername = applyUsername;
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

	public String getGroupHeadImageUrl() {
		return groupHeadImageUrl;
	}

	public void setGroupHeadImageUrl(String groupHeadImageUrl) {
		this.groupHeadImageUrl = groupHeadImageUrl;
	}

	public String getInviteUserId() {
		return inviteUserId;
	}

	public void setInviteUserId(String inviteUserId) {
		this.inviteUserId = inviteUserId;
	}

	public String getInviteUsername() {
		return inviteUsername;
	}

	public void setInviteUsername(String inviteUsername) {
		this.inviteUsername = inviteUsername;
	}
}
