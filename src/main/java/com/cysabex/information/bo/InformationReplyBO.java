/*
 * Forwards reply actions to InformationReplyService: replying to a top-level comment, replying to
 * a second-level comment, and deleting a second-level comment by its reply id. The service is
 * created in the constructor after super, so it gets the context and listener already held by the
 * base class. The outcome of each call goes to that listener.
 */
package com.cysabex.information.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.information.service.InformationReplyService;

public class InformationReplyBO extends BaseBo {

	InformationReplyService groupService ;
	
	public InformationReplyBO(Context context,BaseService.ServiceListener serviceListener) {
		super(context, serviceListener);
		groupService = new InformationReplyService(this.context, this.serviceListener);
	}
	
	/**
	 * @Title: replyComment
	 * @Description: 回复某条评论
	 */
	public void replyComment(String userId, String targetUserId,
			String targetCommentId, String content) {
		// The arguments pass through in the same order to a service method with a different name.
		groupService.replyInformationComment(userId,targetUserId,targetCommentId,content);
	
	}
	/**
	 * @Title: 删除一级评论下的二级评论    
	 * @param replyId
	 */
	public void deleteChildItem(String replyId){
		groupService.deleteChildItem(replyId);
		
	}
	
	/**
	 * @Title: replyChildComment 
	 * @Description: 回复二级评论
	 * @param userId
	 * @param targetUserId
	 * @param targetCommentId
	 * @param content
	 */
	public void replyChildComment(String userId, String targetUserId,
			String targetCommentId, String content){
		
		groupService.replyChildComment(userId,targetUserId,targetCommentId,content);
	}

}
