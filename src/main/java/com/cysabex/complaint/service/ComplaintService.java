/*
 * Sends the logged-in user's complaint requests to the server and turns the replies into beans for
 * the caller. Every public method fills an ordered parameter map with a request code, the id from
 * CysaBexApp.getLoginUserId() and its own arguments, then passes that map and a
 * JsonRequestListener to RequestUtils.addRequestEntity. The listener's resultHandle parses the
 * reply and reports through the serviceListener inherited from BaseService, so results reach the
 * caller through callbacks, not return values. List and detail calls deliver UserComplaintBean or
 * TeamComplaintBean objects. Action calls deliver the raw "result" string, some with a numeric tag
 * so that one listener can tell the replies apart.
 */
package com.cysabex.complaint.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.complaint.bean.TeamComplaintBean;
import com.cysabex.complaint.bean.UserComplaintBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own. The context given to each JsonRequestListener and the
 * serviceListener that receives results are inherited from BaseService.
 */
public class ComplaintService extends BaseService
{

    public ComplaintService(Context ctx, ServiceListener listner)
    {
        // Hands both arguments to BaseService. The callbacks below use the inherited context and
        // serviceListener, and this class never reassigns them.
        super(ctx, listner);
    }

    /**
     * 040307 查看已处理的投拆或已接收的投拆
     * 
     * @param type    查看已处理投诉 type=0；查看已接受投诉 type=1
     * @param page    页数
     * @param toUserId 要查看的用户id
     */
    public void getFriendComplaint(int type, int page, int toUserId)
    {
        // A LinkedHashMap keeps keys in insertion order, so requestType is the first entry and the
        // others follow in the order they are put.
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The request code selects the server operation named in the Javadoc above. The logged-in
        // user's id is sent with it as userId.
        map.put("requestType", "040307");
        map.put("userId", CysaBexApp.getLoginUserId());
        // Integer arguments become strings by concatenation with an empty string. For example,
        // toUserId 25 gives "25" and type 0 gives "0".
        map.put("toUserId", toUserId + "");
        map.put("type", type + "");
        map.put("page", page + "");
        // Page size is fixed at 10 for each paged call in this class. page is sent unchanged, so
        // its numbering base is whatever the server uses.
        map.put("pageSize", "10");

        // The anonymous listener is built with the inherited context, and its resultHandle
        // receives the outcome. This method itself returns nothing.
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                // A false successflag skips parsing and calls onRequestServiceFailed with null
                // instead of an exception. This lets the caller tell a failed request from a reply
                // that could not be parsed.
                if (successflag) {
                    try {
                        List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
                        // If "data" cannot be read, the outer catch reports the exception. An
                        // empty array yields an empty list that is still delivered as success.
                        List<ResultItem> result = resultItem.getItems("data");
                        for (int i = 0; i < result.size(); i++) {
                            UserComplaintBean complaintBean = new UserComplaintBean();
                            // complaintId, anonymous and status are read as ints. content and
                            // handleCount are read as strings.
                            complaintBean.setComplaintId(result.get(i).getIntValue("complaintId"));
                            UserInfoBean fromuservo = new UserInfoBean();
                            // Each nested user object is parsed in its own try block whose
                            // exception is swallowed. When fromUserVO is absent or unreadable, the
                            // setter is skipped and the rest of the complaint is still parsed.
                            try {
                                ResultItem fromUserVO = result.get(i).getItem("fromUserVO");
                                fromuservo.setUserId(fromUserVO.getString("userId"));
                                fromuservo.setUserName(fromUserVO.getString("username"));
                                // The user bean is attached only after both of its fields are
                                // read. A failure on either field leaves the complaint without a
                                // sender object rather than with a half-filled one.
                                complaintBean.setFromUserVO(fromuservo);
                            } catch (Exception e) {

                            }
                            UserInfoBean touservo = new UserInfoBean();
                            try {
                                ResultItem toUserVO = result.get(i).getItem("toUserVO");
                                touservo.setUserId(toUserVO.getString("userId"));
                                touservo.setUserName(toUserVO.getString("username"));
                                complaintBean.setToUserVO(touservo);
                            } catch (Exception e) {
                            }
                            UserInfoBean handleuservo = new UserInfoBean();
                            try {
                                ResultItem handleUserVO = result.get(i).getItem("handleUserVO");
                                handleuservo.setUserId(handleUserVO.getString("userId"));
                                handleuservo.setUserName(handleUserVO.getString("username"));
                                complaintBean.setHandleUserVO(handleuservo);
                            } catch (Exception e) {
                            }
                            // Unlike the nested users, the top-level fields have no per-item
                            // catch. A failure reading any of them ends the whole page through the
                            // outer catch, and no partial list is delivered.
                            complaintBean.setContent(result.get(i).getString("content"));
                            complaintBean.setHandleCount(result.get(i).getString("handleCount"));
                            complaintBean.setAnonymous(result.get(i).getIntValue("anonymous"));
                            complaintBean.setStatus(result.get(i).getIntValue("status"));
                            // Timestamps are read as long values and stored as their decimal text,
                            // so 1500000000000 becomes "1500000000000". No date formatting happens
                            // here.
                            complaintBean
                                    .setCreateDateTime(result.get(i).getLongValue("createDateTime") + "");
                            complaintBean
                                    .setHandleDateTime(result.get(i).getLongValue("handleDateTime") + "");
                            complaintBean.setEndDateTime(result.get(i).getLongValue("endDateTime") + "");

                            complaintList.add(complaintBean);
                        }
                        // The whole page is delivered in one success call with no numeric tag,
                        // unlike the action methods further down.
                        serviceListener.onRequestServiceSuccess(complaintList);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }

    /**
     * 040301 设置一级投诉
     * 
     * @param content     投诉内容
     * @param anonymous   0：否，1: 是
     * @param toUserId    被投诉者 id      
     */
    public void setFriendComplaint(String content, String anonymous, String toUserId)
    {
        // toUserId and anonymous arrive as strings and go into the parameter map exactly as the
        // caller passed them. Nothing here checks that anonymous is "0" or "1".
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040301");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("toUserId", toUserId);
        map.put("anonymous", anonymous);

        // The free-text content goes into a separate RequestMap, which is passed to the
        // three-argument addRequestEntity. This keeps it out of the parameter map.
        RequestMap requestMap = new RequestMap();
        requestMap.put("content", content);
        RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                // successflag is not checked here. The reply's "result" field is read in every
                // case, and only an exception while reading it becomes onRequestServiceFailed.
                try {
                    String rstUser = resultItem.getString("result");
                    // The caller receives the raw result string with no tag and must interpret it
                    // itself.
                    serviceListener.onRequestServiceSuccess(rstUser);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }

        });
    }

    /**
     * 040306 查看我处理过得投诉列表
     * 
     * @param type 0：查看处理过被投诉 1：未处理需要处理的
     * @param page 页数
     */
    public void getComplaintProcessed(int type, int page)
    {
        // Same request shape as getFriendComplaint but without toUserId. The server sees only the
        // logged-in user's id plus type and page.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040306");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("type", type + "");
        map.put("page", page + "");
        map.put("pageSize", "10");
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                if (successflag) {
                    try {
                        List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
                        List<ResultItem> result = resultItem.getItems("data");
                        // Parsing repeats getFriendComplaint field for field. A change to the
                        // reply format has to be made in each copy in this class.
                        for (int i = 0; i < result.size(); i++) {
                            UserComplaintBean complaintBean = new UserComplaintBean();
                            complaintBean.setComplaintId(result.get(i).getIntValue("complaintId"));
                            UserInfoBean fromuservo = new UserInfoBean();
                            try {
                                ResultItem fromUserVO = result.get(i).getItem("fromUserVO");
                                fromuservo.setUserId(fromUserVO.getString("userId"));
                                fromuservo.setUserName(fromUserVO.getString("username"));
                                complaintBean.setFromUserVO(fromuservo);
                            } catch (Exception e) {

                            }
                            UserInfoBean touservo = new UserInfoBean();
                            try {
                                ResultItem toUserVO = result.get(i).getItem("toUserVO");
                                touservo.setUserId(toUserVO.getString("userId"));
                                touservo.setUserName(toUserVO.getString("username"));
                                complaintBean.setToUserVO(touservo);
                            } catch (Exception e) {
                            }
                            UserInfoBean handleuservo = new UserInfoBean();
                            try {
                                ResultItem handleUserVO = result.get(i).getItem("handleUserVO");
                                handleuservo.setUserId(handleUserVO.getString("userId"));
                                handleuservo.setUserName(handleUserVO.getString("username"));
                                complaintBean.setHandleUserVO(handleuservo);
                            } catch (Exception e) {
                            }
                            complaintBean.setContent(result.get(i).getString("content"));
                            complaintBean.setHandleCount(result.get(i).getString("handleCount"));
                            complaintBean.setAnonymous(result.get(i).getIntValue("anonymous"));
                            complaintBean.setStatus(result.get(i).getIntValue("status"));
                            complaintBean
                                    .setCreateDateTime(result.get(i).getLongValue("createDateTime") + "");
                            complaintBean
                                    .setHandleDateTime(result.get(i).getLongValue("handleDateTime") + "");
                            complaintBean.setEndDateTime(result.get(i).getLongValue("endDateTime") + "");

                            complaintList.add(complaintBean);
                        }
                        // Delivered without a tag, in the same way as getFriendComplaint.
                        serviceListener.onRequestServiceSuccess(complaintList);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }

    /**
     * 040305 获取投诉详情
     * 
     * @param complaintId 投诉id
     */
    public void getComplaintDetailsData(int complaintId)
    {
        // Only the complaint id and the user id are sent. There is no page or pageSize, because a
        // single complaint is requested.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040305");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("complaintId", complaintId + "");

        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                if (successflag) {
                    try {
                        // Here "data" is read as one object with getItem rather than as a list.
                        // The bean is filled from it the same way as each list element elsewhere.
                        ResultItem result = resultItem.getItem("data");
                        UserComplaintBean complaintBean = new UserComplaintBean();
                        complaintBean.setComplaintId(result.getIntValue("complaintId"));
                        UserInfoBean fromuservo = new UserInfoBean();
                        // The same per-user try block applies: a missing or unreadable user object
                        // is skipped without failing the request.
                        try {
                            ResultItem fromUserVO = result.getItem("fromUserVO");
                            fromuservo.setUserId(fromUserVO.getString("userId"));
                            fromuservo.setUserName(fromUserVO.getString("username"));
                            complaintBean.setFromUserVO(fromuservo);
                        } catch (Exception e) {

                        }
                        UserInfoBean touservo = new UserInfoBean();
                        try {
                            ResultItem toUserVO = result.getItem("toUserVO");
                            touservo.setUserId(toUserVO.getString("userId"));
                            touservo.setUserName(toUserVO.getString("username"));
                            complaintBean.setToUserVO(touservo);
                        } catch (Exception e) {
                        }
                        UserInfoBean handleuservo = new UserInfoBean();
                        try {
                            ResultItem handleUserVO = result.getItem("handleUserVO");
                            handleuservo.setUserId(handleUserVO.getString("userId"));
                            handleuservo.setUserName(handleUserVO.getString("username"));
                            complaintBean.setHandleUserVO(handleuservo);
                        } catch (Exception e) {
                        }
                        complaintBean.setContent(result.getString("content"));
                        complaintBean.setHandleCount(result.getString("handleCount"));
                        complaintBean.setAnonymous(result.getIntValue("anonymous"));
                        complaintBean.setStatus(result.getIntValue("status"));
                        complaintBean.setCreateDateTime(result.getLongValue("createDateTime") + "");
                        complaintBean.setHandleDateTime(result.getLongValue("handleDateTime") + "");
                        complaintBean.setEndDateTime(result.getLongValue("endDateTime") + "");
                        // Success delivers a single UserComplaintBean rather than a list, with no
                        // tag.
                        serviceListener.onRequestServiceSuccess(complaintBean);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }

    /**
     * 
     * 040308 某个投诉给我or我给别人未处理投诉列表
     * 
     * @param type 0：某个被投诉者给我未处理的投诉 1：我投诉给别人还未处理完毕的
     * @param page 页数
     */
    public void getNotHandleData(int type, int page)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040308");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("type", type + "");
        map.put("page", page + "");
        // Paged like the other list calls, with pageSize fixed at 10 and type passed through as
        // text.
        map.put("pageSize", "10");

        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                if (successflag) {
                    try {
                        List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
                        List<ResultItem> result = resultItem.getItems("data");
                        for (int i = 0; i < result.size(); i++) {
                            UserComplaintBean complaintBean = new UserComplaintBean();
                            complaintBean.setComplaintId(result.get(i).getIntValue("complaintId"));
                            UserInfoBean fromuservo = new UserInfoBean();
                            try {
                                ResultItem fromUserVO = result.get(i).getItem("fromUserVO");
                                fromuservo.setUserId(fromUserVO.getString("userId"));
                                fromuservo.setUserName(fromUserVO.getString("username"));
                                complaintBean.setFromUserVO(fromuservo);
                            } catch (Exception e) {

                            }
                            UserInfoBean touservo = new UserInfoBean();
                            try {
                                ResultItem toUserVO = result.get(i).getItem("toUserVO");
                                touservo.setUserId(toUserVO.getString("userId"));
                                touservo.setUserName(toUserVO.getString("username"));
                                complaintBean.setToUserVO(touservo);
                            } catch (Exception e) {
                            }
                            UserInfoBean handleuservo = new UserInfoBean();
                            try {
                                ResultItem handleUserVO = result.get(i).getItem("handleUserVO");
                                handleuservo.setUserId(handleUserVO.getString("userId"));
                                handleuservo.setUserName(handleUserVO.getString("username"));
                                complaintBean.setHandleUserVO(handleuservo);
                            } catch (Exception e) {
                            }
                            complaintBean.setContent(result.get(i).getString("content"));
                            complaintBean.setHandleCount(result.get(i).getString("handleCount"));
                            complaintBean.setAnonymous(result.get(i).getIntValue("anonymous"));
                            complaintBean.setStatus(result.get(i).getIntValue("status"));
                            complaintBean
                                    .setCreateDateTime(result.get(i).getLongValue("createDateTime") + "");
                            // handleDateTime is not read in this parser, unlike the other
                            // complaint parsers. Beans from this call never have setHandleDateTime
                            // called.
                            complaintBean.setEndDateTime(result.get(i).getLongValue("endDateTime") + "");
                            complaintList.add(complaintBean);
                        }
                        // The list is reported untagged. A parsing exception anywhere outside the
                        // nested user blocks replaces it with onRequestServiceFailed.
                        serviceListener.onRequestServiceSuccess(complaintList);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });

    }

    /**
     * 040303 接受投诉
     * 
     * @param complaintId 投诉id
     */
    public void startHandleComplaint(int complaintId)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040303");
        map.put("userId", CysaBexApp.getLoginUserId());
        // Only the complaint id identifies what is accepted. The acting user is always the
        // logged-in one.
        map.put("complaintId", complaintId + "");

        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                // As in setFriendComplaint, successflag is ignored. Only a failure to read
                // "result" is reported as a failure.
                try {
                    String rstUser = resultItem.getString("result");
                    // Tag 3 marks this reply. designateComplaintHandler reports with tag 2 and
                    // completeHandle with tag 1.
                    serviceListener.onRequestServiceSuccess(3, rstUser);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }

        });
    }
    /**
     * 040304 结束处理或再次处理投诉
     * 
     * @param complaintId 本次处理的投诉id
     * @param handleCount 描述
     * @param status 为1时自动开启新一次评议，为2时结束整次投诉
     */
    public void completeHandle(int complaintId,String handleCount,int status)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040304");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("complaintId", complaintId + "");
        // status is sent as text in the parameter map, for example 2 becomes "2". The handleCount
        // text goes into the RequestMap below, the same split setFriendComplaint uses for content.
        map.put("status", status +"");
        
        RequestMap requestMap = new RequestMap();
        requestMap.put("handleCount", handleCount);
        RequestUtils.addRequestEntity(map,requestMap, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                // The reply handling matches startHandleComplaint: the result string is read
                // whatever successflag says.
                try {
                    String rstUser = resultItem.getString("result");
                    // Tag 1 is also the tag lookOverTeamComplete reports with. Its payload is a
                    // List rather than a String, so a listener handling both must check the
                    // object's type.
                    serviceListener.onRequestServiceSuccess(1, rstUser);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }
            
        });
    }
    
    /**
     * 040309 管理员/团队长 查看全部团队投诉完成情况
     * 
     * @param type 0：本日结束投诉统计 1：本周结束投诉统计
     * @param page 页数
     */
    public void lookOverTeamComplete(int type, int page)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040309");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("type", type + "");
        map.put("page", page + "");
        // Paged like the complaint lists. Here the type argument picks the statistics period, and
        // the user id identifies who asks.
        map.put("pageSize", "10");

        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                if (successflag) {
                    try {
                        // Each element carries a user id, a username and a count. The two numeric
                        // fields are read as ints and stored as text.
                        List<ResultItem> result = resultItem.getItems("data");
                        List<TeamComplaintBean> teamComplaintBeans = new ArrayList<>();
                        // The enhanced for loop over an empty "data" array yields an empty list,
                        // which is still reported as success.
                        for (ResultItem teamComplaint : result) {
                            TeamComplaintBean teamComplaintBean = new TeamComplaintBean();
                            // userId is read with getIntValue and turned back into a string, so 42
                            // becomes "42". The complaint parsers above read user ids with
                            // getString instead.
                            teamComplaintBean.setUserId(String.valueOf(teamComplaint.getIntValue("userId")));
                            teamComplaintBean.setUsername(teamComplaint.getString("username"));
                            teamComplaintBean.setCount(String.valueOf(teamComplaint.getIntValue("count")));
                            teamComplaintBeans.add(teamComplaintBean);
                        }
                        // Success is tagged 1, the same tag completeHandle uses for its result
                        // string.
                        serviceListener.onRequestServiceSuccess(1, teamComplaintBeans);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    // As in the other list calls, a false successflag is reported with a null
                    // exception.
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }
    
    
    /**
     * 040302 指定处理人
     * 
     * @param handleUserId 处理人id
     * @param complaintId 要指定的投诉id
     */
    public void designateComplaintHandler(int handleUserId,int complaintId)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "040302");
        map.put("userId", CysaBexApp.getLoginUserId());
        // handleUserId is the user being assigned to the complaint. userId stays the logged-in
        // user who sends the request.
        map.put("handleUserId", handleUserId + "");
        map.put("complaintId", complaintId + "");
        
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId)
            {
                // successflag is again ignored. Only an exception while reading "result" is
                // reported as a failure.
                try {
                    String rstUser = resultItem.getString("result");
                    // Tag 2 marks this designation reply apart from the acceptance reply (3) and
                    // the completion reply (1).
                    serviceListener.onRequestServiceSuccess(2, rstUser);
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                }
            }
            
        });
    }
}
