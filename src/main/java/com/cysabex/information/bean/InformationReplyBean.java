/*
 * Serializable holder for one reply to a comment. It keeps the reply id, the id of the comment
 * being answered, the replying user, the replied-to user, the text and a time kept as a string.
 */
package com.cysabex.information.bean;

import com.cysabex.relationship.bean.UserInfoBean;

import java.io.Serializable;

public class InformationReplyBean implements Serializable {

	/**
	 * Kept fixed so that replies serialized earlier can still be read back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String replyId;// 回复ID  
	private String targetCommentId;// 需要回复的评论ID
	private UserInfoBean userVo;// 回复用户
	private UserInfoBean targetUserVO;// 被回复用户
	private String content;// 回复内容
	private String replyTime;// 回复时间

	/**
	 * Both user objects start as fresh UserInfoBean instances. The getters therefore return
	 * non-null until a setter is passed null, and callers can fill their fields directly.
	 */
	public InformationReplyBean() {
		userVo = new UserInfoBean();
		targetUserVO = new UserInfoBean();
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getTargetCommentId() {
		return targetCommentId;
	}

	public void setTargetCommentId(String targetCommentId) {
		this.targetCommentId = targetCommentId;
	}

	public UserInfoBean getUserVo() {
		return userVo;
	}

	public void setUserVo(UserInfoBean userVo) {
		this.userVo = userVo;
	}

	public UserInfoBean getTargetUserVO() {
		return targetUserVO;
	}

	public void setTargetUserVO(UserInfoBean targetUserVO) {
		this.targetUserVO = targetUserVO;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

}
