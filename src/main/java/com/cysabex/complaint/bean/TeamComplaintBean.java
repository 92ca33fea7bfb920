/*
 * Plain data holder that pairs one team member's ID and name with a complaint count. All three
 * values are strings assigned without checks, so the count is never parsed here.
 */
package com.cysabex.complaint.bean;

/**
 * 团队成员收到的投诉数
 */
public class TeamComplaintBean {

	private String userId;// 成员ID
	private String username;// 成员名字
	private String count;// 投诉数

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
