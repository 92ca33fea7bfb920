/*
 * Forwards a paged request to UserCorrelationCommentListService for comments tied to the logged-in
 * user on news, circles and landmarks, per the method's description. The service is created in the
 * constructor with the base class's context and listener. pageNo and pageSize pass through
 * unchanged.
 */
package com.cysabex.information.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.information.service.UserCorrelationCommentListService;

public class UserCorrelationCommentListBO extends BaseBo {

	UserCorrelationCommentListService groupService;

	public UserCorrelationCommentListBO(Context context, BaseService.ServiceListener serviceListener) {
		super(context, serviceListener);
		groupService = new UserCorrelationCommentListService(this.context,
				this.serviceListener);
	}

	/**
	 * @Title: getInformationCorrelationComment
	 * @Description: 根据登录用户获取所有资讯，圈子和地标相关评论信息
	 */
	public void getInformationCorrelationComment(int pageNo, int pageSize) {
		groupService.getInformationCorrelationComment(pageNo, pageSize);
	}
}
