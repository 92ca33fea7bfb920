package com.cysabex.relationship.bean;

import java.io.Serializable;

/**
 * 资料审核标记(020030/020031)。
 */
public class DataAuditFlagBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 标记ID
	 */
	private String markId;
	/**
	 * 标记名称
	 */
	private String markName;
	/**
	 * 最后标记时间(毫秒)，未标记为"0"
	 */
	private String verifyDate;

	public String getMarkId() {
		return markId;
	}

	public void setMarkId(String markId) {
		this.markId = markId;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getVerifyDate() {
		return verifyDate;
	}

	public void setVerifyDate(String verifyDate) {
		this.verifyDate = verifyDate;
	}
}
