/*
 * Holds a chat group's details: id, dates, name, description, member limit, creator, images and
 * members. Static helpers turn groups into DisplayBean rows for a list. analysisGroupDetail parses
 * a group detail response into a GroupShipBean, fills its member list and copies the logged-in
 * user's own role and nickname from the matching member. getImageBean reads one nested image
 * object and is used for both the head image and the background image. memberList starts as an
 * empty list, so getMemberList is non-null unless the setter is given null.
 */
package com.cysabex.relationship.bean;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupInfoBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** 群组id */
	private String groupId;
	
	/**
	 * 群组作成日期
	 */
	private String creationDate;
	
	/** 群组修改日期 */
	private String modificationDate;
	
	/** 群组名称 */
	private String groupName;
	
	/** 群组描述 */
	private String groupDescription;
	
	/** 群组人数上限 */
	private String maxUsers;
	
	/** 群组创建者id */
	private String creatorId;
	
	/**  背景图片信息 */
	private ImageBean bgImageBean;
	
	/**  群组成员列表*/
	private List<GroupShipBean> memberList = new ArrayList<GroupShipBean>();
	
	/** 用户信息超栈 */
	List<ResultItem> memberItemList;
	
	/** 成员id、成员名 */
	Map<String,String> memberNameMap;
	
	/**  头像图片信息 */
	private ImageBean hdImageBean;
	
	/**  头像图片 */
	private String headImageUrl;
	
	/**  背景图片 */
	private String bgImageUrl;


	public GroupInfoBean(){
		
	}

	/***
	 * 新建群构造函数
	 * @param maxUser
	 * @param groupDesc
	 * @param headBean
	 * @param bgBean
	 */
	public GroupInfoBean(String maxUser,String groupDesc,ImageBean headBean,ImageBean bgBean){
		// Leaves the group name and creator id null; only the member limit, description and two
		// images are set.
		this.maxUsers = maxUser;
		this.groupDescription = groupDesc;
		this.hdImageBean = headBean;
		this.bgImageBean = bgBean;
	}
	

	/***
	 * 普通构造函数
	 * @param groupName
	 * @param maxUser
	 * @param groupDesc
	 * @param headBean
	 * @param bgBean
	 */
	public GroupInfoBean(String groupName,String maxUser,String groupDesc,ImageBean headBean,ImageBean bgBean){
		// The creator is the current user, read from the app's base info when the bean is built.
		this.creatorId = CysaBexApp.getBaseInfo().getUsrId();
		this.groupName = groupName;
		this.maxUsers = maxUser;
		this.groupDescription = groupDesc;
		this.hdImageBean = headBean;
		this.bgImageBean = bgBean;
	}
	


	@Override
	public String toString() {
		
		return "";
	}

	/**
	 * @return 返回 groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param 对groupId进行赋值
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return 返回 creationDate
	 */
	public String getCreationDate() {
		return creationDate;
	}

	/**
	 * @param 对creationDate进行赋值
	 */
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @return 返回 modificationDate
	 */
	public String getModificationDate() {
		return modificationDate;
	}

	/**
	 * @param 对modificationDate进行赋值
	 */
	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}

	/**
	 * @return 返回 groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param 对groupName进行赋值
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return 返回 groupDescription
	 */
	public String getGroupDescription() {
		return groupDescription;
	}

	/**
	 * @param 对groupDescription进行赋值
	 */
	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	/**
	 * @return 返回 maxUsers
	 */
	public String getMaxUsers() {
		return maxUsers;
	}

	/**
	 * @param 对maxUsers进行赋值
	 */
	public void setMaxUsers(String maxUsers) {
		this.maxUsers = maxUsers;
	}

	/**
	 * @return 返回 creatorId
	 */
	public String getCreatorId() {
		return creatorId;
	}

	/**
	 * @param 对creatorId进行赋值
	 */
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * @return 返回 bgImageBean
	 */
	public ImageBean getBgImageBean() {
		return bgImageBean;
	}

	/**
	 * @param 对bgImageBean进行赋值
	 */
	public void setBgImageBean(ImageBean bgImageBean) {
		this.bgImageBean = bgImageBean;
	}

	/**
	 * @return 返回 memberList
	 */
	public List<GroupShipBean> getMemberList() {
		// Returns the stored list itself, so a caller's changes to it change this group's members.
		return memberList;
	}

	/**
	 * @param 对memberList进行赋值
	 */
	public void setMemberList(List<GroupShipBean> memberList) {
		// Keeps a reference to the given list, so later changes to that list show up here.
		this.memberList = memberList;
	}

	/**
	 * @return 返回 hdImageBean
	 */
	public ImageBean getHdImageBean() {
		return hdImageBean;
	}

	/**
	 * @param 对hdImageBean进行赋值
	 */
	public void setHdImageBean(ImageBean hdImageBean) {
		this.hdImageBean = hdImageBean;
	}

	/**
	 * @return 返回 headImageUrl
	 */
	public String getHeadImageUrl() {
		return headImageUrl;
	}

	/**
	 * @param 对headImageUrl进行赋值
	 */
	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	/**
	 * @return 返回 bgImageUrl
	 */
	public String getBgImageUrl() {
		return bgImageUrl;
	}

	/**
	 * @param 对bgImageUrl进行赋值
	 */
	public void setBgImageUrl(String bgImageUrl) {
		this.bgImageUrl = bgImageUrl;
	}

	/**
	 * @return 返回 memberItemList
	 */
	public List<ResultItem> getMemberItemList() {
		return memberItemList;
	}

	/**
	 * @param 对memberItemList进行赋值
	 */
	public void setMemberItemList(List<ResultItem> memberItemList) {
		this.memberItemList = memberItemList;
	}

	/**
	 * @return 返回 memberNameMap
	 */
	public Map<String, String> getMemberNameMap() {
		return memberNameMap;
	}

	/**
	 * @param 对memberNameMap进行赋值
	 */
	public void setMemberNameMap(Map<String, String> memberNameMap) {
		this.memberNameMap = memberNameMap;
	}

	/* **************************************************************
	 * Json对象转换bean类
	 * **************************************************************
	 */
	
	/***
	 * 将对象信息转为显示对象
	 * @param groupInfoBean
	 * @return
	 */
	public static DisplayBean getDisplayBean(GroupInfoBean groupInfoBean){
		DisplayBean displayItem = new DisplayBean();
		// The row is marked as a group chat. Its content is the fixed prefix "群描述 : " followed by
		// the description passed through StringUtils.nullStrToEmpty.
		displayItem.setTitle(groupInfoBean.getGroupName());
		// String.valueOf turns a null group id into the text "null" rather than null.
		displayItem.setUserId(String.valueOf(groupInfoBean.getGroupId()));
		displayItem.setGroupChat(true);
		displayItem.setContent("群描述 : "+StringUtils.nullStrToEmpty(groupInfoBean.getGroupDescription()));
		return displayItem;
	} 
	/***
	 * 将群列表转为显示对象列表
	 * @param list
	 * @return
	 */
	public static List<DisplayBean> getDisplayBeans(List<GroupInfoBean> list){
		// Produces one row per group in input order; a null list throws NullPointerException when
		// the loop starts.
		List<DisplayBean> displayBeans = new ArrayList<DisplayBean>();
		for(GroupInfoBean groupInfoBean:list){
			displayBeans.add(getDisplayBean(groupInfoBean));
		}
		return displayBeans;
	} 
	
    /***
     * 为详细界面服务返回
     * 
     * @param resultItem
     * @return group
     * @throws Exception
     */
	public static GroupShipBean analysisGroupDetail(ResultItem resultItem) throws Exception {
		GroupShipBean groupInfoBean = new GroupShipBean();
		// The check runs after the bean is created, so a null response throws before any field is
		// read.
		if(resultItem == null){
			throw new Exception();
		}
		groupInfoBean.setGroupId(resultItem.getString("groupId"));
		groupInfoBean.setCreationDate(resultItem.getString("creationDate"));
		groupInfoBean.setModificationDate(resultItem.getString("modificationDate"));
		groupInfoBean.setGroupName(resultItem.getString("name"));
		groupInfoBean.setGroupDescription(resultItem.getString("description"));
		groupInfoBean.setMaxUsers(resultItem.getString("maxUsers"));
		// The creator id comes from the nested createUserVO object and stays null if that object
		// is absent.
		ResultItem userItem = resultItem.getItem("createUserVO");
		if(userItem != null){
			groupInfoBean.setCreatorId(userItem.getString("userId"));
		}
		
		List<ResultItem> items = resultItem.getItems("groupMemberList");
		// A missing member list throws, so the whole detail parse fails; an empty list gives a
		// group with no members.
		if(items == null){
			throw new Exception();
		}
		List<GroupShipBean> list = new ArrayList<GroupShipBean>();
		for(ResultItem item:items){
			// Each member item is expected to carry a userVO object with a userId. The member bean
			// is built from the group id, that user id and the whole item.
			userItem = item.getItem("userVO");
			String userId = userItem.getString("userId");
			GroupShipBean groupShipBean  = new GroupShipBean(groupInfoBean.getGroupId(),userId,item);
			list.add(groupShipBean);
			// When a member is the logged-in user, that member's role, nickname flag and nickname
			// are copied onto the group bean. If the user appears twice, the last match wins.
			if(userId.equals(CysaBexApp.getLoginUserId())){
				groupInfoBean.setRole(groupShipBean.getRole());
				groupInfoBean.setShowNickName(groupShipBean.isShowNickName());
				groupInfoBean.setNickName(groupShipBean.getNickName());
			}
		}
		groupInfoBean.setMemberList(list);
		groupInfoBean.setMemberItemList(items);
		// The head image comes from gImageVO and the background from bImageVO; both are always
		// non-null ImageBeans.
		groupInfoBean.setHdImageBean(getImageBean("gImageVO",resultItem));
		groupInfoBean.setBgImageBean(getImageBean("bImageVO",resultItem));
		return groupInfoBean;
	}
	
	/**
	 * 获取图片信息
	 * @param key
	 * @param resultItem
	 * @return
	 */
	public static ImageBean getImageBean(String key,ResultItem resultItem){
		// Always returns a new ImageBean. It is empty when the key is absent, and it can be partly
		// filled if a getter throws, because the exception is only printed. Every field, including
		// height and width, is read as a string.
		ImageBean imageBean = new ImageBean();
		ResultItem imageItem = resultItem.getItem(key);
		if(imageItem != null){
			try {
				imageBean.setImagePath(imageItem.getString("imagePath"));
				imageBean.setImageHeight(imageItem.getString("imageHeight"));
				imageBean.setImageWidth(imageItem.getString("imageWidth"));
				imageBean.setRelatedType(imageItem.getString("relatedType"));
				imageBean.setId(imageItem.getString("id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageBean;
	}

}
