/*
 * Serializable record of one evaluation: its ID, a user ID and name, the star level, the text, the
 * anonymity flag and the time, each read and written directly without checks. The record does not
 * say whether userId and username belong to the evaluator or to the person evaluated.
 */
package com.cysabex.evaluation.bean;

import java.io.Serializable;

/**
 * 评价记录
 */
public class UserEvaluateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int appraisalId;// 评价ID
	private int userId;// 评价人或被评价人的ID
	private String username;// 评价人或被评价人的名字
	private int level;// 星级
	private String content;// 评价内容
	private int anonymous;// 是否匿名 1匿名 0不匿名
	/**
	 * The time is a long in milliseconds, unlike the string times in the complaint record, so it
	 * needs no parsing; an unset value is 0.
	 */
	private long creationDate;// 评价时间（毫秒）

	public int getAppraisalId() {
		return appraisalId;
	}

	public void setAppraisalId(int appraisalId) {
		this.appraisalId = appraisalId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}
}
