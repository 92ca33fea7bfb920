/*
 * Serializable data holder for one complaint: the three users involved as UserInfoBean objects,
 * the complaint and handling text, the anonymity flag, the status code and three timestamps. Every
 * accessor reads or writes its field directly, so status can hold values outside the documented
 * codes and anonymous can hold values other than 0 or 1. Java serialization writes the
 * UserInfoBean fields with the record, so serializing an instance with a non-null user only
 * succeeds if UserInfoBean is serializable too.
 */
package com.cysabex.complaint.bean;

import com.cysabex.relationship.bean.UserInfoBean;
import java.io.Serializable;

/**
 * 投诉记录。状态 0待指派 1未处理 2处理中 3无法解决 4已解决
 */
public class UserComplaintBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies still read back after changes to the class that keep the
	 * serialized form compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int complaintId;// 投诉ID
	private UserInfoBean fromUserVO;// 投诉人
	private UserInfoBean toUserVO;// 被投诉人
	private UserInfoBean handleUserVO;// 处理人
	private String content;// 投诉内容
	private String handleCount;// 处理结果
	private int anonymous;// 是否匿名 1匿名 0不匿名
	private int status;// 投诉状态
	/**
	 * The three times are millisecond values stored as strings, so callers parse them before
	 * formatting or comparing; a null or non-numeric value is stored as given.
	 */
	private String createDateTime;// 投诉时间（毫秒）
	private String handleDateTime;// 开始处理时间（毫秒）
	private String endDateTime;// 处理完成时间（毫秒）

	public int getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(int complaintId) {
		this.complaintId = complaintId;
	}

	public UserInfoBean getFromUserVO() {
		return fromUserVO;
	}

	public void setFromUserVO(UserInfoBean fromUserVO) {
		this.fromUserVO = fromUserVO;
	}

	public UserInfoBean getToUserVO() {
		return toUserVO;
	}

	public void setToUserVO(UserInfoBean toUserVO) {
		this.toUserVO = toUserVO;
	}

	public UserInfoBean getHandleUserVO() {
		return handleUserVO;
	}

	public void setHandleUserVO(UserInfoBean handleUserVO) {
		this.handleUserVO = handleUserVO;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHandleCount() {
		return handleCount;
	}

	public void setHandleCount(String handleCount) {
		this.handleCount = handleCount;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	public String getHandleDateTime() {
		return handleDateTime;
	}

	public void setHandleDateTime(String handleDateTime) {
		this.handleDateTime = handleDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
}
