/*
 * Holds three flags for one meeting, read by the constructor from the canShare, meetingManager and
 * signIn keys of a ResultItem.
 */
package com.cysabex.conferencetrain.bean;

import com.cysabex.common.others.http.ResultItem;

/***
 * 会议主题详情
 */
public class MeetingDetailBean {
	private boolean canShare;
	private boolean meetingManager;
	private boolean signIn;
	
	
	public boolean isCanShare() {
		return canShare;
	}



	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}



	public boolean isMeetingManager() {
		return meetingManager;
	}



	public void setMeetingManager(boolean meetingManager) {
		this.meetingManager = meetingManager;
	}



	public boolean isSignIn() {
		return signIn;
	}



	public void setSignIn(boolean signIn) {
		this.signIn = signIn;
	}



	public MeetingDetailBean(ResultItem resultItem) {
		// A null item leaves every flag at its Java default of false.
		if (resultItem != null) {
			this.canShare = resultItem.getBooleanValue("canShare");
			this.meetingManager = resultItem.getBooleanValue("meetingManager");
			this.signIn = resultItem.getBooleanValue("signIn");
		}
	}
}
