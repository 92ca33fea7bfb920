/*
 * Data holder for one comment or reply that involves the login user, flattened together with the
 * news item it belongs to. The first five fields describe the comment or reply itself, newsItemId,
 * title, imagePath and newsPath describe the news item, and commentList carries the surrounding
 * thread. Every field is a string or a list assigned directly. commentList has no default and
 * stays null until set, so callers check it before reading.
 */
package com.cysabex.information.bean;

import java.util.List;

/**
 * A news comment or reply that involves the login user, with the news item it belongs to and the
 * comment thread (one comment with its replies).
 */
public class UserCorrelationCommentListBean {

	private String userId;// 评论或回复人的ID
	private String username;// 评论或回复人的名字
	private String content;// 评论或回复的内容
	private String createDate;// 评论或回复的时间
	/**
	 * Only stored; nothing here checks that this ID matches a comment in commentList.
	 */
	private String fromCommentId;// 来源评论ID
	private String newsItemId;// 资讯ID
	private String title;// 资讯标题
	private String imagePath;// 资讯图片
	private String newsPath;// 资讯路径
	private List<InformationCommentBean> commentList;// 评论列表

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFromCommentId() {
		return fromCommentId;
	}

	public void setFromCommentId(String fromCommentId) {
		this.fromCommentId = fromCommentId;
	}

	public String getNewsItemId() {
		return newsItemId;
	}

	public void setNewsItemId(String newsItemId) {
		this.newsItemId = newsItemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getNewsPath() {
		return newsPath;
	}

	public void setNewsPath(String newsPath) {
		this.newsPath = newsPath;
	}

	public List<InformationCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<InformationCommentBean> commentList) {
		this.commentList = commentList;
	}
}
