package com.cysabex.information.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.information.service.InformationCommentService;

/**
 * Thin layer over InformationCommentService for commenting, paging comments, deleting top-level
 * comments and liking. Outcomes arrive through the service listener.
 */
public class InformationCommentBO extends BaseBo {

	InformationCommentService groupService;
	
	public InformationCommentBO(Context context,
			BaseService.ServiceListener serviceListener) {
		super(context, serviceListener);
		// Created after super(), so the service gets the context and listener that BaseBo stored.
		groupService = new InformationCommentService(this.context,this.serviceListener);
	}
	
	/**
	 * @Title: sendCommentContent 
	 * @Description: 评论资讯
	 * @param contentString
	 * @param newsItemId
	 */
	public void sendCommentContent(String contentString, String newsItemId) {
        groupService.sendCommentContent(contentString,newsItemId);
	}

	/**
	 * @Title: obtainCommentData 
	 * @Description: 获取评论数据包括分页
	 * @param pageNo
	 * @param pageSize
	 * @param newsItemId
	 */
	public void obtainCommentData(int pageNo, int pageSize, String newsItemId) {
		groupService.obtainCommentData(pageNo,pageSize,newsItemId);
	}
	
	/**
	 * @Title: deleteGroupItem 
	 * @Description: 删除父评论（删除一级评论同时删除二级评论）
	 * @param commentId
	 */
	public void deleteGroupItem(String commentId) {
		groupService.deleteGroupItem(commentId);	
	}

	/**
	 * @Title: obtainCommentDianZan 
	 * @Description: 点赞
	 * @param commentId
	 */
	public void obtainCommentDianZan(String commentId) {
		groupService.obtainCommentDianZan(commentId);	
	}
}
