/*
 * Sends team requests to the server and reports each reply to the ServiceListener given to the
 * constructor. Every public method builds a new ordered map that holds a request type code and the
 * logged-in user's id. Some methods add a second RequestMap of body fields. Each map goes to
 * RequestUtils.addRequestEntity with an anonymous JsonRequestListener, whose resultHandle decodes
 * the reply. After a successful leave or switch, a colleague-data job is queued on
 * ThreadManagerBo: a delete job for leaving and a refresh job for switching. The audit query turns
 * three reply lists into CreateTeamBean lists through getTeamBeanList.
 */
package com.cysabex.relationship.service;

import android.content.Context;
import android.widget.Toast;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.menu.bean.CreateTeamAuditMessageBean;
import com.cysabex.menu.bean.CreateTeamBean;
import com.cysabex.relationship.bean.ColleageShipBean;
import com.cysabex.relationship.bean.TeamBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TeamService extends BaseService {

    /**
     * Body map that only applyJoinTeam assigns; the other methods either send no body or use a
     * local RequestMap.
     */
    private RequestMap extraParams;
    /**
     * Every request method reassigns this map before filling it. Because it is a LinkedHashMap,
     * keys are kept in the order they were put, so requestType comes first and userId second.
     */
    private LinkedHashMap<String, String> params;

    /**
     * BaseService keeps the context and listener; the anonymous listeners below reach them as
     * context and serviceListener.
     */
    public TeamService(Context ctx, ServiceListener listner) {
        super(ctx, listner);
    }

    /**
     * 新建团队
     */
    public void newTeamName(String teamName) {
        // A new map per call means keys from an earlier request, such as teamId from exitTeam, are
        // not sent again here.
        params = new LinkedHashMap<String, String>();
        params.put("requestType", "020301");
        params.put("userId", CysaBexApp.getLoginUserId());
        RequestMap requestMap = new RequestMap();
        requestMap.put("teamName", teamName);
        RequestUtils.addRequestEntity(params, requestMap,
                new JsonRequestListener(context) {
                    @Override
                    public void resultHandle(boolean successflag,
                                             ResultItem resultItem, int actionId) {
                        // The success callback gets the numeric result as a string whether or not
                        // successflag is set. For example, a result of 200 reaches the listener as
                        // "200", and the caller interprets it.
                        int newTeamResult = resultItem
                                .getIntValue("result");
                        String resultCode = newTeamResult + "";

                        serviceListener.onRequestServiceSuccess(resultCode);
                    }

                });
    }

    /**
     * 获取团队列表
     */
    public void getTeamList() {
        params = new LinkedHashMap<String, String>();
        params.put("requestType", "020306");
        params.put("userId", CysaBexApp.getLoginUserId());
        RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag,
                                     ResultItem resultItem, int actionId) {
                // There are four outcomes. If successflag is false, the listener gets
                // failed(null). If result is "202", a short toast is shown and neither callback
                // fires. If result is "200", the listener gets the list from TeamBean.getTeams.
                // Any other code gets failed(null).
                if (successflag) {
                    if ("202".equals(resultItem
                            .getString("result"))) {
                        // The outer class name picks the service's own context field from inside
                        // the anonymous listener class.
                        Toast.makeText(TeamService.this.context, R.string.team_null, Toast.LENGTH_SHORT).show();
                    } else if ("200".equals(resultItem.getString("result"))) {
                        serviceListener.onRequestServiceSuccess(TeamBean
                                .getTeams(resultItem));
                    } else {
                        serviceListener.onRequestServiceFailed(null);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);

                }

            }

        });
    }

    /**
     * 申请加入团队
     *
     * @param teamName 团队名称
     * @param remark   申请内容
     */
    public void applyJoinTeam(String teamName, String remark) {
        params = new LinkedHashMap<String, String>();
        params.put("requestType", "020303");
        params.put("userId", CysaBexApp.getLoginUserId());
        // The team name and remark travel in the body map, while userId stays in the parameter
        // map.
        extraParams = new RequestMap();
        extraParams.put("teamName", teamName);
        extraParams.put("remark", remark);
        RequestUtils.addRequestEntity(params,
                extraParams, 0, new JsonRequestListener(context) {
                    @Override
                    public void resultHandle(boolean successflag,
                                             ResultItem resultItem, int actionId) {
                        // The code is read before successflag is checked, but only the success
                        // branch passes it on. The failure branch passes null.
                        int applyJoinResult = resultItem
                                .getIntValue("result");
                        String responseCode = applyJoinResult + "";
                        if (successflag) {
                            serviceListener.onRequestServiceSuccess(responseCode);
                        } else {
                            serviceListener.onRequestServiceFailed(null);
                        }
                    }
                });

    }

    /**
     * 退出团队
     */
    public void exitTeam(final String teamId) {
        // teamId is final so that the anonymous listener can copy it into the bean after the reply
        // arrives.
        params = new LinkedHashMap<String, String>();
        params.put("requestType", "020308");
        params.put("teamId", teamId);
        params.put("userId", CysaBexApp.getLoginUserId());
        RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag,
                                     ResultItem resultItem, int actionId) {
                if (successflag) {
                    // The caller is notified first, and only then is the delete job queued. The
                    // bean carries only the team id, which tells the delete job which colleagues
                    // to drop.
                    serviceListener.onRequestServiceSuccess(null);
                    ColleageShipBean colleageShipBean = new ColleageShipBean();
                    colleageShipBean.setTeamId(teamId);
                    // 退出当前团队成功,删除团队同事信息
                    ThreadManagerBo.getInstance().addThread(
                            SynchDataBean.Thread_DataType.Thread_DataType_Colleague,
                            SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete,
                            colleageShipBean);
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }

    /**
     * 切换团队
     */
    public void switchTeam(final String newTeamId) {
        params = new LinkedHashMap<String, String>();
        params.put("requestType", "020310");
        params.put("teamId", newTeamId);
        params.put("userId", CysaBexApp.getLoginUserId());
        RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag,
                                     ResultItem resultItem, int actionId) {
                if (successflag) {
                    serviceListener.onRequestServiceSuccess(null);
                    // Unlike exitTeam, the refresh job receives the new team id string itself
                    // rather than a bean.
                    ThreadManagerBo.getInstance().addThread(
                            SynchDataBean.Thread_DataType.Thread_DataType_Colleague,
                            SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh,
                            newTeamId);
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }

        });
    }

    /**
     * 查询认证团队列表
     */
    public void createTeamAuditMessage() {

        params = new LinkedHashMap<String, String>();
        params.put("requestType", "020314");
        params.put("userId", CysaBexApp.getLoginUserId());
        RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                // The code continues only when successflag is set and result is "200". Any other
                // reply produces no callback at all.
                if (successflag && "200".equals(resultItem.getString("result"))) {
                    CreateTeamAuditMessageBean createTeamAuditMessageBean = new CreateTeamAuditMessageBean();

                    // "data" holds three lists, keyed verifySuccess, verifyFail and verifyWait,
                    // and each list is parsed into its own bean field.
                    ResultItem itemData = resultItem.getItem("data");
                    List<ResultItem> verifySuccess = itemData.getItems("verifySuccess");
                    // A null or empty list is skipped, so the matching field of the bean is left
                    // as the bean itself initialises it.
                    if (null != verifySuccess && verifySuccess.size() > 0) {
                        List<CreateTeamBean> teams = new ArrayList<CreateTeamBean>();
                        for (ResultItem item : verifySuccess) {
                            // getTeamBeanList returns a one-element list, so each reply item adds
                            // exactly one bean. For example, three items give three teams.
                            teams.addAll(getTeamBeanList(item));
                        }
                        createTeamAuditMessageBean.setVerifySuccess(teams);
                    }

                    List<ResultItem> verifyFail = itemData.getItems("verifyFail");
                    if (null != verifyFail && verifyFail.size() > 0) {
                        List<CreateTeamBean> teams = new ArrayList<CreateTeamBean>();
                        for (ResultItem item : verifyFail) {
                            teams.addAll(getTeamBeanList(item));
                        }
                        createTeamAuditMessageBean.setVerifyFail(teams);
                    }

                    List<ResultItem> verifyWait = itemData.getItems("verifyWait");
                    if (null != verifyWait && verifyWait.size() > 0) {
                        List<CreateTeamBean> teams = new ArrayList<CreateTeamBean>();
                        for (ResultItem item : verifyWait) {
                            teams.addAll(getTeamBeanList(item));
                        }
                        createTeamAuditMessageBean.setVerifyWait(teams);
                    }
                    // The success overload is tagged 1 so that the listener can tell this reply
                    // apart.
                    serviceListener.onRequestServiceSuccess(1, createTeamAuditMessageBean);
                }
            }
        });
    }

    // 对创建的团队进行赋值
    private List<CreateTeamBean> getTeamBeanList(ResultItem item) {
        // Builds one CreateTeamBean from a single reply item and wraps it in a new list so that
        // callers can use addAll.
        List<CreateTeamBean> teamBeanList = new ArrayList<CreateTeamBean>();
        CreateTeamBean teamBean = new CreateTeamBean();
        teamBean.setCreateDate(item.getLongValue("createDate"));
        teamBean.setCreateUserId(item.getString("createUserId"));
        // The reply key "status" is stored through setState.
        teamBean.setState(item.getString("status"));
        teamBean.setTeamName(item.getString("teamName"));
        teamBeanList.add(teamBean);
        return teamBeanList;
    }

}
