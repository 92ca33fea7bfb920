/*
 * Builds parameter maps for the meeting endpoints, queues them through RequestUtils and turns each
 * reply into a callback on the shared ServiceListener. Each public method fills a LinkedHashMap
 * that starts with a requestType code. Where the endpoint needs them, it adds the logged-in user
 * id or the industry id from CysaBexApp. It then calls requestService with a fixed action number.
 * The Listener gets that same number back as actionId and uses it to choose how to parse the
 * ResultItem, so the number in each request method must stay in step with its case in
 * resultHandle.
 */
package com.cysabex.conferencetrain.service;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.conferencetrain.bean.MeetingDetailBean;
import com.cysabex.conferencetrain.bean.MeetingListBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetingListService extends BaseService {
    /**
     * Single response handler shared by all requests; it tells them apart only by actionId.
     */
    private Listener listener;

    public MeetingListService(Context context, ServiceListener listener) {
        super(context, listener);
        this.listener = new Listener(context);
    }

    /**
     * 获取会议列表
     *
     * @param meetingType
     * @param dateType
     * @param page
     * @param pageSize
     */
    public void getMeetingList(String meetingType, String dateType, String page, String pageSize) {
        // LinkedHashMap keeps insertion order, so iterating the parameters yields requestType
        // first and the rest in the order they are put.
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080505");//会议列表
        keys.put("userId", CysaBexApp.getLoginUserId());
        keys.put("dateType", dateType);
        keys.put("meetingType", meetingType);
        // Taken from the cached base info; getMyMeetingList does not send this key, only the
        // general list does.
        keys.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        keys.put("pageNum", page);
        keys.put("pageSize", pageSize);
        // Action 1 is parsed by meetingListData in the Listener; the my-meetings request uses
        // action 3 with the same parser.
        requestService(1, keys);
    }


    /**
     * 获取我的会议列表
     *
     * @param meetingType
     * @param dateType
     * @param page
     * @param pageSize
     */
    public void getMyMeetingList(String meetingType, String dateType, String page, String pageSize) {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080506");//我的会议列表
        keys.put("userId", CysaBexApp.getLoginUserId());
        keys.put("dateType", dateType);
        keys.put("meetingType", meetingType);
        keys.put("pageNum", page);
        keys.put("pageSize", pageSize);
        requestService(3, keys);
    }


    /**
     * 获取会议类型
     */

    public void getMeetingTypeData() {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080503");//会议类型
        keys.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        // Action 2 is parsed with meetingTypeData, which also yields MeetingListBean items.
        requestService(2, keys);
    }

    /**
     * 申请参会
     */
    public void requestJoinMeeting(String meetingId) {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080501");//申请会议
        keys.put("meetingId", meetingId);
        keys.put("userId", CysaBexApp.getLoginUserId());
        // Action 4 reports success as a fixed Integer instead of parsed data; actions 5 and 6 do
        // the same with their own constants, so a listener can tell which write succeeded by
        // actionId or by the value.
        requestService(4, keys);
    }

    /**
     * 取消申请加入会议
     */
    public void requestCancelJoinMeeting(String meetingId) {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080502");//取消申请
        keys.put("meetingId", meetingId);
        keys.put("userId", CysaBexApp.getLoginUserId());
        requestService(5, keys);
    }

    /**
     * 删除会议
     */
    public void delMeeting(String recordId) {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080504");//删除会议
        keys.put("recordId", recordId);
        // Unlike the other requests this one sends no userId, only the record id.
        requestService(6, keys);
    }

    /**
     *获取会议详情
     * @param meetingId
     */
    public void getMettingDetal(String meetingId){
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("requestType", "080507");
        keys.put("userId",CysaBexApp.getLoginUserId());
        keys.put("meetingId",meetingId);
        // Action 7 turns the data child of the reply into a MeetingDetailBean.
        requestService(7, keys);
    }

    /**
     * 会议签到
     * @param meetingId
     * @param managerId
     */
    public void signInMeeting(String meetingId,String managerId){
        Map<String,String> keys =new LinkedHashMap<>();
        keys.put("requestType","080508");
        keys.put("userId",CysaBexApp.getLoginUserId());
        keys.put("managerId",managerId);
        keys.put("meetingId",meetingId);
        requestService(8, keys);
    }


    /**
     * The outcome is not returned from this call; it reaches resultHandle later with number as
     * actionId.
     */
    private void requestService(int number, Map<String, String> map) {
        RequestUtils.addRequestEntity(map, number, listener);
    }

    private class Listener extends JsonRequestListener {
        public Listener(Context activity) {
            super(activity);
        }

        @Override
        public void resultHandle(boolean successflag, ResultItem requestResult, int actionId) {
            // Cases 1 to 7 share one shape. If successflag is false, they call
            // onRequestServiceFailed(null); otherwise they parse and call onRequestServiceSuccess
            // with actionId. Any exception from parsing or from the callback itself becomes
            // onRequestServiceFailed(e). A null argument therefore means the request failed, and a
            // non-null one means handling threw.
            switch (actionId) {
                case 1:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        } else {
                            List<MeetingListBean> meetingListBean = MeetingListBean.meetingListData(requestResult);
                            serviceListener.onRequestServiceSuccess(actionId, meetingListBean);
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;

                case 2:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        } else {
                            List<MeetingListBean> meetingListBean = MeetingListBean.meetingTypeData(requestResult);
                            serviceListener.onRequestServiceSuccess(actionId, meetingListBean);
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                case 3:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        } else {
                            // Reuses the case 1 parser for the my-meetings reply.
                            List<MeetingListBean> meetingListBean = MeetingListBean.meetingListData(requestResult);
                            serviceListener.onRequestServiceSuccess(actionId, meetingListBean);
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                case 4:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        } else {
                            serviceListener.onRequestServiceSuccess(actionId, Integer.valueOf(200));
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                case 5:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        } else {
                            serviceListener.onRequestServiceSuccess(actionId, Integer.valueOf(300));
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                case 6:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        } else {
                            serviceListener.onRequestServiceSuccess(actionId, Integer.valueOf(100));
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                case 7:
                    try {
                        if (!successflag){
                            serviceListener.onRequestServiceFailed(null);
                        }else{
                            // Only the data child is handed to the bean constructor, not the whole
                            // reply.
                            ResultItem resultItem =requestResult.getItem("data");
                            MeetingDetailBean meetingDetailBean =new MeetingDetailBean(resultItem);
                            serviceListener.onRequestServiceSuccess(actionId,meetingDetailBean);
                        }
                    }catch (Exception e){
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                case 8:
                    // the sign-in result is passed on whether or not the request succeeded
                    try {
                        // An exception from getString or from the callback still ends in
                        // onRequestServiceFailed.
                        serviceListener.onRequestServiceSuccess(actionId,requestResult.getString("result"));
                    }catch (Exception e){
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
                // Unlisted action numbers only report failures; a successful reply with an unknown
                // actionId produces no callback at all.
                default:
                    try {
                        if (!successflag) {
                            serviceListener.onRequestServiceFailed(null);
                        }
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                    break;
            }
        }

    }
}
