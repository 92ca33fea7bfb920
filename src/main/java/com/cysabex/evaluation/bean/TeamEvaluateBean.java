/*
 * Plain data holder that pairs one team member's ID and name with an evaluation count. All values
 * are unchecked strings, and the name accessors are spelled getUserName and setUserName.
 */
package com.cysabex.evaluation.bean;

/**
 * 团队成员收到的评价数
 */
public class TeamEvaluateBean {

	private String userId;// 成员ID
	private String userName;// 成员名字
	private String count;// 评价数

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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
