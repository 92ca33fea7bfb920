/*
 * Plain holder for one team-creation request under review: the creation time as a long, the
 * creator's id, the server's status string and the team name, all stored without checks.
 */
package com.cysabex.menu.bean;

/**
 * [创建团队的审核信息]
 */
public class CreateTeamBean {
	// 创建时间
	private long createDate;
	// 创建人id
	private String createUserId;
	// 审核状态（服务器的status）
	private String state;
	// 团队名称
	private String teamName;

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
}
