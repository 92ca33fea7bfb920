/*
 * Data holder for one news comment: ID, text, time, like count and like state as strings, the
 * author as a UserInfoBean, and the replies as a list of InformationReplyBean. Values are stored
 * as given, with no checks. The like count is a string, so changing it after a tap means parsing
 * it first. replyCommentList has no default, so it is null until set, and callers check it before
 * iterating.
 */
package com.cysabex.information.bean;

import com.cysabex.relationship.bean.UserInfoBean;

import java.util.List;

/**
 * A comment on a news item, with the user who wrote it and the replies under it.
 */
public class InformationCommentBean {

	private String commentId;// 评论ID
	private String content;// 评论内容
	private String commentTime;// 评论时间
	private String praiseNum;// 点赞数
	private String isClickPraise;// 是否已点赞 "1"已点赞 "0"未点赞
	private UserInfoBean userVO;// 评论用户
	private List<InformationReplyBean> replyCommentList;// 评论的回复列表

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getIsClickPraise() {
		return isClickPraise;
	}

	public void setIsClickPraise(String isClickPraise) {
		this.isClickPraise = isClickPraise;
	}

	public UserInfoBean getUserVO() {
		return userVO;
	}

	public void setUserVO(UserInfoBean userVO) {
		this.userVO = userVO;
	}

	public List<InformationReplyBean> getReplyCommentList() {
		return replyCommentList;
	}

	public void setReplyCommentList(List<InformationReplyBean> replyCommentList) {
		this.replyCommentList = replyCommentList;
	}
}
