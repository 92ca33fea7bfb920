/*
 * Flat row holding either a comment or a reply, so a comment together with its replies can be
 * shown as one plain list. A row counts as a reply when currentReplyId is filled; currentCommentId
 * then names the comment it belongs to, and only reply rows carry the two target fields. All eight
 * fields are strings set one by one. Nothing here enforces that pairing, so the code that fills a
 * row must leave the reply and target values empty on comment rows, or a comment would read as a
 * reply.
 */
package com.cysabex.headline.bean;

/**
 * 
 * @Description:评论和回复平铺成一行显示的Bean
 * @ClassName: CommentShowBean
 */
public class CommentShowBean {
	private String currentCommentId; // 评论的ID（回复行存放它所属评论的ID）
	private String currentReplyId; // 回复的ID（评论行为空）
	private String replyContent; // 评论或回复的内容
	private String replyTime; // 评论或回复的时间
	private String replyUserId; // 评论或回复人的ID
	private String replyUserName; // 评论或回复人的名字
	private String replyTragetUserId; // 被回复人的ID（评论行为空）
	private String replyTargerUserName; // 被回复人的名字（评论行为空）

	public String getCurrentCommentId() {
		return currentCommentId;
	}

	public void setCurrentCommentId(String currentCommentId) {
		this.currentCommentId = currentCommentId;
	}

	public String getCurrentReplyId() {
		return currentReplyId;
	}

	public void setCurrentReplyId(String currentReplyId) {
		this.currentReplyId = currentReplyId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyTragetUserId() {
		return replyTragetUserId;
	}

	public void setReplyTragetUserId(String replyTragetUserId) {
		this.replyTragetUserId = replyTragetUserId;
	}

	public String getReplyTargerUserName() {
		return replyTargerUserName;
	}

	public void setReplyTargerUserName(String replyTargerUserName) {
		this.replyTargerUserName = replyTargerUserName;
	}
}
