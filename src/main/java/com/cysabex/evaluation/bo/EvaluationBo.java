/*
 * Forwards each evaluation request to one EvaluationService built with this object's context and
 * listener. Results return asynchronously through that listener, not as return values.
 */
package com.cysabex.evaluation.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.evaluation.bean.UserEvaluateBean;
import com.cysabex.evaluation.service.EvaluationService;

public class EvaluationBo extends BaseBo {

    /**
     * Instance initializers run after the super constructor, so this captures the context and
     * serviceListener that BaseBo's constructor assigned.
     */
    EvaluationService groupService = new EvaluationService(this.context, serviceListener);

    public EvaluationBo(Context context, BaseService.ServiceListener serviceListener) {
        super(context, serviceListener);
    }
    
    /**
     * 获取用户评价列表
     * @param page
     */
    public void getEvaluate(int page){
    	groupService.getEvaluate(page);
    }
    
    /**
     * 获取用户评分信息
     * @param toUserId
     * @param page
     */
    public void getFriendCommentInfo(int toUserId,int page){
    	groupService.getFriendCommentInfo(toUserId, page);
    } 
    
    /**
     * 发起人评价（包括申请入队评价）
     * @param userEvaluate
     */
    public void setSponsorComment(UserEvaluateBean userEvaluate){
    	groupService.setSponsorComment(userEvaluate);
    }

    /**
     * 查看队队员评价
     * @param page
     */
	public void lookOverTeamEvaluate(int page) {
		groupService.lookOverTeamEvaluate(page);
	}
}
