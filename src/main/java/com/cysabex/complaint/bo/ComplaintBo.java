package com.cysabex.complaint.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.complaint.service.ComplaintService;

/**
 * @Description 投诉业务类
 */
public class ComplaintBo extends BaseBo {

    // 使用父类保存的上下文和监听器创建
    ComplaintService groupService = new ComplaintService(context, serviceListener);

    /**
     * Field initializers run after super(ctx, listener) returns, so groupService is built with the
     * context and listener that BaseBo stores there.
     */
    public ComplaintBo(Context ctx, BaseService.ServiceListener listener) {
        super(ctx, listener);
    }

    /**
     * @param type     获取投诉类型
     * @param page     页数
     * @param toUserId 被投诉人ID
     */
    public void getFriendComplaint(int type, int page, int toUserId) {
        // type, page and toUserId are forwarded unchanged, with no range check here.
        groupService.getFriendComplaint(type, page, toUserId);
    }

    /**
     * @param content   投诉内容
     * @param anonymous 是否匿名
     * @param toUserId  被投诉人ID
     */
    public void setFriendComplaint(String content, String anonymous, String toUserId) {
        // anonymous and toUserId are Strings here but ints in other calls. Callers must pass the
        // form the service expects.
        groupService.setFriendComplaint(content, anonymous, toUserId);
    }

    /**
     * @param type 获取类型
     * @param page 页数
     */
    public void getComplaintProcessed(int type, int page) {
        groupService.getComplaintProcessed(type, page);
    }

    /**
     * @param complaintId 投诉ID
     */
    public void getComplaintDetailsData(int complaintId) {
        groupService.getComplaintDetailsData(complaintId);
    }

    /**
     * @param type 获取类型
     * @param page 页数
     */
    public void getNotHandleData(int type, int page) {
        groupService.getNotHandleData(type, page);
    }

    /**
     * @param complaintId 投诉编号
     */
    public void startHandleComplaint(int complaintId) {
        groupService.startHandleComplaint(complaintId);
    }

    /**
     * @param complaintId 投诉ID
     * @param handleCount 投诉处理内容
     * @param status      处理类型
     */
    public void completeHandle(int complaintId, String handleCount, int status) {
        groupService.completeHandle(complaintId, handleCount, status);
    }

    /**
     * @param type 获取类型
     * @param page 页数
     */
    public void lookOverTeamComplete(int type, int page) {
        groupService.lookOverTeamComplete(type, page);
    }

    /**
     * @param handleUserId 处理人ID
     * @param complaintId  投诉ID
     */
    public void designateComplaintHandler(int handleUserId, int complaintId) {
        // Both arguments are ints, so swapping handleUserId and complaintId still compiles. Keep
        // this order.
        groupService.designateComplaintHandler(handleUserId, complaintId);
    }
}
