/*
 * Sends group-management requests (detail, create, update, dismiss, member and manager changes)
 * through RequestUtils.addRequestEntity and reports each outcome later, inside a
 * JsonRequestListener callback. Most outcomes go to the serviceListener inherited from
 * BaseService. Each method builds an ordered map of plain fields, sometimes with a RequestMap of
 * extra fields, and returns at once without waiting for the reply. Create, update and dismiss
 * queue a group sync thread through ThreadManagerBo. Create and dismiss also write to the local
 * group tables through the DAOs, which only the three-argument constructor sets.
 */
package com.cysabex.relationship.service;

import android.content.Context;
import android.util.Log;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.relationship.dao.GroupMemberDao;
import com.cysabex.relationship.dao.GroupShipDao;
import com.cysabex.relationship.utils.RelationShipJsonUtils;
import com.cysabex.standard.R;

import java.util.LinkedHashMap;
import java.util.List;

public class GroupInfoService extends BaseService {
	private final String TAG = this.getClass().getName();
	private GroupInfoDao groupInfoDao;
	private GroupShipDao groupShipDao;
	private GroupMemberDao groupMemberDao;
	/**
	 * Shared request maps reassigned, not cleared, by buildNewGroup, getGroupMembers, addMembers,
	 * deleteMembers, addManagers and deleteManagers; the other methods build local maps instead.
	 */
	private LinkedHashMap<String, String> params;
	private RequestMap extraParams;
	
	/**
	 * Leaves all three DAOs null, so buildNewGroup and dismissGroup need an instance made with the
	 * other constructor.
	 */
	public GroupInfoService(Context ctx) {
		super(ctx);
	}

	/**
	 * Keeps the caller's GroupInfoDao but creates its own ship and member DAOs from the same
	 * context.
	 */
	public GroupInfoService(Context ctx, ServiceListener listner,GroupInfoDao groupInfoDao) {
		super(ctx, listner);
		this.groupInfoDao=groupInfoDao;
		this.groupShipDao = new GroupShipDao(ctx);
		this.groupMemberDao = new GroupMemberDao(ctx);
	}

	/**
	 * 获取群组详情
	 * 
	 * @param groupId
	 */
	public void getGroupDetail(final String groupId) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030104");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {						
						// The "data" item is parsed into a GroupShipBean and delivered with action
						// code 1; a parse exception and a failed request both report failure with
						// null.
						if (successflag) {
							ResultItem item=resultItem.getItem("data");
							try {
								GroupShipBean mGroupInfoBean = GroupInfoBean.analysisGroupDetail(item);
								serviceListener.onRequestServiceSuccess(
										1,
										mGroupInfoBean);
							} catch (Exception e) {
								serviceListener
										.onRequestServiceFailed(null);
								e.printStackTrace();
							}
						} else {
							serviceListener
									.onRequestServiceFailed(null);
						}

					}
				});
	}
	
	/**
	 * Sends the same request as getGroupDetail but hands the parsed bean to the given listener; on
	 * a failed request or a parse exception that listener is never called.
	 */
	public void getGroupDetailWithListener(String groupId,final ServiceSuccessListener listener){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030104");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {						
						if (successflag) {
							ResultItem item=resultItem.getItem("data");
							try {
								GroupShipBean mGroupInfoBean = GroupInfoBean.analysisGroupDetail(item);
								listener.onRequestServiceSuccess(mGroupInfoBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});
	}
	
	/**
	 * 创建群组
	 * 
	 * @param bean
	 * @param memberList
	 */
	public void buildNewGroup(final GroupInfoBean bean, String memberList) {
		// The plain map carries the user id and size limit, while the name, description, optional
		// image data and member ids go into the RequestMap.
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "030101");
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("maxUsers", bean.getMaxUsers());
		extraParams = new RequestMap();
		extraParams.put("name", bean.getGroupName());
		extraParams.put("description", bean.getGroupDescription());
		// Image fields are added only when each image bean exists; the head image uses g-prefixed
		// keys and the background image uses b-prefixed keys.
		if(bean.getHdImageBean()!=null){
			extraParams.put("gImagePath", bean.getHdImageBean().getImagePath());
			extraParams.put("gImageHeight", bean.getHdImageBean().getImageHeight());
			extraParams.put("gImageWidth", bean.getHdImageBean().getImageWidth());
		}
		if(bean.getBgImageBean()!=null){
			extraParams.put("bImagePath", bean.getBgImageBean().getImagePath());
			extraParams.put("bImageHeight", bean.getBgImageBean().getImageHeight());
			extraParams.put("bImageWidth", bean.getBgImageBean().getImageWidth());
		}
		extraParams.put("memberIds", memberList);
		RequestUtils.addRequestEntity(params, extraParams,
				0, new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if (successflag) {
							ResultItem data=resultItem.getItem("data");
							// A success reply without a data item ends here, so the listener gets
							// neither success nor failure.
							if(data!=null){
								// The server-assigned id is written into the caller's bean before
								// the listener sees it and before the bean is saved locally.
								bean.setGroupId(data.getString("groupId"));
								serviceListener.onRequestServiceSuccess(bean);
								groupInfoDao.addGroupInfo(bean);
								// One relation bean for the current user in the new group is built
								// and written to both the ship table and the member table.
								GroupShipBean shipBean=new GroupShipBean(bean.getGroupId(), CysaBexApp.getLoginUserId(), 2,CysaBexApp.getBaseInfo().getUsrNote());
								groupShipDao.addShip(shipBean);
								groupMemberDao.addMember(shipBean);
								// A group refresh sync with no target id is queued only after the
								// local writes.
								ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Group,
										SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh,null);
							}
						} else {
							// Failure is reported first, then the "result" code is mapped to a
							// toast through the paired code and explanation arrays; if that
							// throws, a generic build-failed toast is shown and failure is
							// reported a second time.
							serviceListener.onRequestServiceFailed(null);
							String responseCode;
							try {
								responseCode = resultItem.getString("result");
								CommonUtils.showToast(context,
										RequestUtils.validate(responseCode,
												R.array.code_reset_build_group,
												R.array.explain_reset_build_group));
							} catch (Exception e) {
								CommonUtils.showToast(context,
										context.getString(R.string.build_fail));
								serviceListener.onRequestServiceFailed(null);
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 更新群组信息
	 * @param infoBean
	 */
	public void updateGroupInfo(final GroupInfoBean infoBean) {
		// Uses local maps, so the shared params and extraParams fields are left untouched.
		LinkedHashMap<String, String> Defultparams = new LinkedHashMap<String, String>();
		Defultparams.put("requestType",
				"030102");
		Defultparams.put("groupId", infoBean.getGroupId());
		Defultparams.put("maxUsers", infoBean.getMaxUsers());
		RequestMap extraParams = new RequestMap();
		extraParams.put("description", infoBean.getGroupDescription());
		if(infoBean.getBgImageBean()!=null){
			extraParams.put("bImagePath",infoBean.getBgImageBean().getImagePath());
			extraParams.put("bImageHeigth",infoBean.getBgImageBean().getImageHeight());
			extraParams.put("bImageWidth", infoBean.getBgImageBean().getImageWidth());
		}
		if(infoBean.getHdImageBean()!=null){
			extraParams.put("gImagePath",infoBean.getHdImageBean().getImagePath());
			extraParams.put("gImageHeigth",infoBean.getHdImageBean().getImageHeight());
			extraParams.put("gImageWidth", infoBean.getHdImageBean().getImageWidth());
		}
		RequestUtils.addRequestEntity(Defultparams, extraParams,
				0,
				new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						// Success reports action code 4 with no data and queues a group refresh
						// sync; no DAO is written here.
						if (successflag) {
							serviceListener
									.onRequestServiceSuccess(
											4,
											null);
							ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Group,
									SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh,null);
						} else {
							serviceListener
									.onRequestServiceFailed(null);
						}
					}
				});
	}
	
	/**
	 * 解散群组
	 * 
	 * @param groupId
	 */
	public void dismissGroup(final String groupId) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030103");
		params.put("groupId", groupId);
		RequestUtils.addRequestEntity(params,
				0, new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						// The local group row is deleted and a delete sync for this id is queued
						// before the listener hears success with code 2, so its handler already
						// sees the group gone locally.
						if (successflag) {
							groupInfoDao.delete(groupId);
							ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Group,
									SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete,groupId);
							serviceListener.onRequestServiceSuccess(
									2, null);
						} else {
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}
	
	
	/**
	 * 获取群成员列表
	 * 
	 * @param groupId
	 */
	public void getGroupMembers(String groupId) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType","030107");
		params.put("groupId", groupId);
		RequestUtils.addRequestEntity(params,
				0, new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						// A parse exception is only logged, so the listener then gets neither
						// success nor failure; on success the callback's actionId is forwarded.
						if(successflag){
							try {
							List<UserInfoBean> list=RelationShipJsonUtils.analysisGroupMenber(resultItem.getItems("data"));
							serviceListener.onRequestServiceSuccess(actionId, list);
							} catch (Exception e) {
								Log.e(TAG, "解析群成员数据失败，错误："+e.toString());
								e.printStackTrace();
							}
						}else{
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}

	/**
	 * The remark argument is never sent; the target ids are joined into one string by
	 * ValueUtil.listToString.
	 */
	public void addMembers(String groupId, List<String> toUserIds, String remark) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "030114");
		params.put("toUserId",ValueUtil.listToString(toUserIds));
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params,
				1,
				new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						// Runs whether or not the request succeeded, so callers must judge the raw
						// "result" string themselves.
						serviceListener
								.onRequestServiceSuccess(
										actionId,
										resultItem.getString("result"));
					}
				});
	}

	/**
	 * Takes the target ids as an already-joined string, unlike addMembers, which takes a list.
	 */
	public void deleteMembers(String groupId, String toUserIds) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "030110");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("toUserId", toUserIds);
		RequestUtils.addRequestEntity(params,
				2,
				new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if (successflag) {
							serviceListener.onRequestServiceSuccess(
									actionId, null);
						} else {
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}

	/**
	 * 添加群管理员
	 * 
	 * @param groupId
	 * @param toUserIds
	 */
	public void addManagers(final String groupId, final String toUserIds) {
		// Same request shape as deleteMembers; the final-marked arguments are not used inside the
		// callback.
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "030111");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("toUserId", toUserIds);
		RequestUtils.addRequestEntity(params,
				3,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if (successflag) {
							serviceListener.onRequestServiceSuccess(
									actionId, null);
						} else {
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}

	/**
	 * 删除群管理员
	 * 
	 * @param groupId
	 * @param toUserIds
	 */
	public void deleteManagers(String groupId, String toUserIds) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "030112");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("toUserId", toUserIds);
		RequestUtils.addRequestEntity(params,
				4,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if (successflag) {
							serviceListener.onRequestServiceSuccess(
									actionId, null);
						} else {
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}

}
