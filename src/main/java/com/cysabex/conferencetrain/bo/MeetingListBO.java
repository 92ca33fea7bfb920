/*
 * Thin business layer over the meeting list service. The constructor builds one MeetingListService
 * with the same context and listener, and each public method forwards its arguments unchanged, so
 * every reply reaches the listener passed here instead of being returned.
 */
package com.cysabex.conferencetrain.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.conferencetrain.service.MeetingListService;

public class MeetingListBO extends BaseBo {

    /**
     * Owns every network call for this BO; each method below delegates here with its arguments in
     * the same order.
     */
    private MeetingListService meetingListService;

    public MeetingListBO(Context context, BaseService.ServiceListener serviceListener) {
        super(context, serviceListener);
        meetingListService = new MeetingListService(context, serviceListener);
    }


    public void getMeetingList(String meetingType, String dateType, String page, String pageSize) {
        meetingListService.getMeetingList(meetingType, dateType, page, pageSize);
    }


    public void getMyMeetingList(String meetingType, String dateType, String page, String pageSize) {
        meetingListService.getMyMeetingList(meetingType, dateType, page, pageSize);
    }

    public void getMeetingTypeData() {
        meetingListService.getMeetingTypeData();
    }

    /**
     * 申请参会
     * @param meetingId
     */
    public void requestJoinMeeting(String meetingId){
        meetingListService.requestJoinMeeting(meetingId);
    }

    /**
     * 取消申请
     * @param meetingId
     */
    public void requestCancelJoinMeeting(String meetingId){
        meetingListService.requestCancelJoinMeeting(meetingId);
    }

    /**
     * 删除会议
     * @param recordId
     */
    public void delMeeting(String recordId){
        meetingListService.delMeeting(recordId);
    }

    public void getMettingDetal(String meetingId){
        meetingListService.getMettingDetal(meetingId);
    }

    /**
     * The service method is named signInMeeting; meetingId and managerId pass through in that
     * order.
     */
    public void signInMetting(String meetingId,String managerId){
        meetingListService.signInMeeting(meetingId, managerId);
    }
}
