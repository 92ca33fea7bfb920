/*
 * Holds team-creation audit results as three lists of CreateTeamBean, one each for passed, failed
 * and waiting; the accessors store and return the lists as given, and each stays null until set.
 */
package com.cysabex.menu.bean;

import java.util.List;

/**
 * [审核团队创建列表]
 */
public class CreateTeamAuditMessageBean {
	// 审核通过
	private List<CreateTeamBean> verifySuccess;
	// 审核未通过
	private List<CreateTeamBean> verifyFail;
	// 审核等待
	private List<CreateTeamBean> verifyWait;

	public List<CreateTeamBean> getVerifySuccess() {
		return verifySuccess;
	}

	public void setVerifySuccess(List<CreateTeamBean> verifySuccess) {
		this.verifySuccess = verifySuccess;
	}

	public List<CreateTeamBean> getVerifyFail() {
		return verifyFail;
	}

	public void setVerifyFail(List<CreateTeamBean> verifyFail) {
		this.verifyFail = verifyFail;
	}

	public List<CreateTeamBean> getVerifyWait() {
		return verifyWait;
	}

	public void setVerifyWait(List<CreateTeamBean> verifyWait) {
		this.verifyWait = verifyWait;
	}

}
