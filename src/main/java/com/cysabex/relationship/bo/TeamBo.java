/*
 * Forwards team actions to a TeamService built with this object's listener. Results reach the
 * caller only through that listener, and no local storage is touched.
 */
package com.cysabex.relationship.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.relationship.service.TeamService;

/**
 * 团队
 * 
 */
public class TeamBo extends BaseBo {

	private TeamService teamService;

	public TeamBo(Context context, BaseService.ServiceListener listener) {
		super(context, listener);

		// Each method below passes straight through; team names, reasons and ids are sent to the
		// service unchanged.
		teamService = new TeamService(context, serviceListener);
	}

	/**
	 * 获取团队列表
	 */
	public void getTeamList() {
		teamService.getTeamList();
	}

	/**
	 * 创建团队
	 * 
	 */
	public void newTeamName(String teamName) {
		teamService.newTeamName(teamName);
	}

	/**
	 * 申请加入团队
	 * 
	 */
	public void applyJoinTeam(String teamName, String reason) {
		teamService.applyJoinTeam(teamName, reason);
	}

	/**
	 * 退出团队
	 * 
	 */
	public void exitTeam(String teamId) {
		teamService.exitTeam(teamId);
	}

	/**
	 * 切换团队
	 * 
	 */
	public void switchTeam(String newTeamId) {
		teamService.switchTeam(newTeamId);
	}

	/**
	 * 创建团队审核消息
	 * 
	 */
	public void createTeamAuditMessage() {
		teamService.createTeamAuditMessage();
	}
}
