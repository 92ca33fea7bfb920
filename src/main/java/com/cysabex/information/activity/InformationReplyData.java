/*
 * Turns a list of comments, each with an optional list of replies, into one flat list of display
 * rows. Each comment becomes one row with its id, content, time and author. That row is followed
 * right away by one row per reply, so a comment's replies sit directly under it and the input
 * order is kept.
 */
package com.cysabex.information.activity;

import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.information.bean.InformationCommentBean;
import com.cysabex.information.bean.InformationReplyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Title:InformationReplyData</p>
 * <p>Description:格式化回复评论和回复回复的数据</p>
 */
public class InformationReplyData {
	
	/**
	 * Precondition: informationComments is not null, and every comment's getUserVO() and every
	 * reply's getUserVo() and getTargetUserVO() are dereferenced without checks. Example: comment
	 * A with replies r1 and r2, then comment B with none, gives four rows in the order A, r1, r2,
	 * B.
	 */
	public static List<CommentShowBean> getInformationReplyData(List<InformationCommentBean> informationComments) {
		List<CommentShowBean> commentShowBeans = new ArrayList<CommentShowBean>();
		
		for (InformationCommentBean informationCommentBean : informationComments) {
			
			// A null reply list and an empty one both take the else branch, which builds the same
			// comment row with no child rows after it.
			if(informationCommentBean.getReplyCommentList()!=null&&informationCommentBean.getReplyCommentList().size()>0)
			{
				CommentShowBean commentShowBean = new CommentShowBean();
				commentShowBean.setCurrentCommentId(informationCommentBean.getCommentId());
				commentShowBean.setReplyContent(informationCommentBean.getContent());
				commentShowBean.setReplyTime(informationCommentBean.getCommentTime());
				commentShowBean.setReplyUserId(informationCommentBean.getUserVO().getUserId());
				commentShowBean.setReplyUserName(informationCommentBean.getUserVO().getUserName());
				commentShowBeans.add(commentShowBean);
				
				for (InformationReplyBean informationReplyBean : informationCommentBean.getReplyCommentList()) {
					CommentShowBean	replyShowBean = new CommentShowBean();
					// Only reply rows get a reply id and target user. Comment rows leave these
					// fields at whatever CommentShowBean starts with.
					replyShowBean.setCurrentReplyId(informationReplyBean.getReplyId());
					replyShowBean.setReplyTragetUserId(informationReplyBean.getTargetUserVO().getUserId());
					replyShowBean.setReplyTargerUserName(informationReplyBean.getTargetUserVO().getUserName());
					replyShowBean.setReplyUserId(informationReplyBean.getUserVo().getUserId());
					replyShowBean.setReplyUserName(informationReplyBean.getUserVo().getUserName());
					replyShowBean.setReplyContent(informationReplyBean.getContent());
					replyShowBean.setReplyTime(informationReplyBean.getReplyTime());
					// The reply row takes its comment id from the reply's targetCommentId, which
					// ties it to the parent comment row above it.
					replyShowBean.setCurrentCommentId(informationReplyBean.getTargetCommentId());
					commentShowBeans.add(replyShowBean);
				}
			}else
			{
				CommentShowBean commentShowBean = new CommentShowBean();
				commentShowBean.setCurrentCommentId(informationCommentBean.getCommentId());
				commentShowBean.setReplyContent(informationCommentBean.getContent());
				commentShowBean.setReplyTime(informationCommentBean.getCommentTime());
				commentShowBean.setReplyUserId(informationCommentBean.getUserVO().getUserId());
				commentShowBean.setReplyUserName(informationCommentBean.getUserVO().getUserName());
				commentShowBeans.add(commentShowBean);
			}
		}
		
		return commentShowBeans;
	}
	
}
