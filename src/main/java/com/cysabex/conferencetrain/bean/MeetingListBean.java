/*
 * Carries one meeting's data as strings and builds lists of beans from a ResultItem whose "data"
 * key holds the entries. meetingListData fills every field, turning numbers into decimal text that
 * MeetingListAdapter parses back. meetingTypeData fills only typeId and typeName, reusing the
 * class for meeting types. Both return a new list in the order of the entries.
 */
package com.cysabex.conferencetrain.bean;

import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.List;

/***
 * 会议列表
 * 
 */
public class MeetingListBean {
	/**
	 * Every field is a String, including ids, counts and dates, which hold the decimal text of the
	 * numbers read from the response.
	 */
	private String meetingId;
	private String title;
	private String meetingBeginDate;
	private String meetingEndDate;
	private String address;
	/**
	 * Either empty, which MeetingListAdapter shows as no cap, or decimal text from which
	 * alreadyJoin is subtracted to get remaining places.
	 */
	private String quotas;
	private String alreadyJoin;
	private String createDate;
	private String meetingImagePath;
	private String typeId;
	private String typeName;
	private String recordId;
	private String meetingDescURL;
	private String userJoinStatus;
	
	
	
	public String getRecordId() {
		return recordId;
	}


	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}


	public String getMeetingDescURL() {
		return meetingDescURL;
	}


	public void setMeetingDescURL(String meetingDescURL) {
		this.meetingDescURL = meetingDescURL;
	}


	public String getUserJoinStatus() {
		return userJoinStatus;
	}


	public void setUserJoinStatus(String userJoinStatus) {
		this.userJoinStatus = userJoinStatus;
	}


	public String getMeetingId() {
		return meetingId;
	}


	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getMeetingBeginDate() {
		return meetingBeginDate;
	}


	public void setMeetingBeginDate(String meetingBeginDate) {
		this.meetingBeginDate = meetingBeginDate;
	}


	public String getMeetingEndDate() {
		return meetingEndDate;
	}


	public void setMeetingEndDate(String meetingEndDate) {
		this.meetingEndDate = meetingEndDate;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getQuotas() {
		return quotas;
	}


	public void setQuotas(String quotas) {
		this.quotas = quotas;
	}


	public String getAlreadyJoin() {
		return alreadyJoin;
	}


	public void setAlreadyJoin(String alreadyJoin) {
		this.alreadyJoin = alreadyJoin;
	}


	public String getCreateDate() {
		return createDate;
	}


	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}


	public String getMeetingImagePath() {
		return meetingImagePath;
	}


	public void setMeetingImagePath(String meetingImagePath) {
		this.meetingImagePath = meetingImagePath;
	}


	public String getTypeId() {
		return typeId;
	}


	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}


	public String getTypeName() {
		return typeName;
	}


	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}


	public static List<MeetingListBean> meetingListData(ResultItem resultItem) throws Exception{
		List<MeetingListBean> meetingLists = new ArrayList<MeetingListBean>();
		// Each entry under data becomes exactly one bean, added in order.
		List<ResultItem> resultItems = resultItem.getItems("data");
		for (ResultItem meetingListItem : resultItems) {
			MeetingListBean meetingListBean = new MeetingListBean();
			meetingListBean.setAddress(meetingListItem.getString("address"));
			// Counts, ids and dates are read as numbers and stored as their decimal text, e.g. an
			// alreadyJoin of 12 becomes "12" and a meetingBeginDate long becomes its digits.
			meetingListBean.setAlreadyJoin(String.valueOf(meetingListItem.getIntValue("alreadyJoin")));
			meetingListBean.setCreateDate(String.valueOf(meetingListItem.getLongValue("createDate")));
			meetingListBean.setMeetingBeginDate(String.valueOf(meetingListItem.getLongValue("meetingBeginDate")));
			meetingListBean.setMeetingEndDate(String.valueOf(meetingListItem.getLongValue("meetingEndDate")));
			meetingListBean.setMeetingId(String.valueOf(meetingListItem.getIntValue("meetingId")));
			meetingListBean.setMeetingImagePath(meetingListItem.getString("meetingImagePath"));
			
			/**
			 * 判断为空，下面quotas，recordId，userJoinStatus
			 */
			if("".equals(meetingListItem.getString("quotas"))){
				meetingListBean.setQuotas(meetingListItem.getString("quotas"));
			}
			else{
				meetingListBean.setQuotas(String.valueOf(meetingListItem.getIntValue("quotas")));
			}
			
			meetingListBean.setTitle(meetingListItem.getString("title"));
			
			meetingListBean.setMeetingDescURL(meetingListItem.getString("meetingDescURL"));
			/**
			 * 判断是否为空
			 */
			if("".equals(meetingListItem.getString("userJoinStatus"))){
				meetingListBean.setUserJoinStatus(meetingListItem.getString("userJoinStatus"));
			}
			else{
				meetingListBean.setUserJoinStatus(String.valueOf(meetingListItem.getIntValue("userJoinStatus")));
			}
			
			
			// Type id and name come from the nested meetingTypeVO item; when it is absent both
			// stay null.
			ResultItem ri = meetingListItem.getItem("meetingTypeVO");
			if (ri != null) {
				meetingListBean.setTypeId(String.valueOf(ri.getIntValue("typeId")));
				meetingListBean.setTypeName(ri.getString("typeName"));
			}
			/**
			 * 判断是否为空
			 */
			if("".equals(meetingListItem.getString("recordId"))){
				meetingListBean.setRecordId(meetingListItem.getString("recordId"));
			}
			else{

				meetingListBean.setRecordId(String.valueOf(meetingListItem.getIntValue("recordId")));
			}
			meetingLists.add(meetingListBean);
		}
		return meetingLists;
	}

	
	

	/**
	 * Builds beans carrying only typeId and typeName from each entry under data; every other field
	 * stays null.
	 */
	public static List<MeetingListBean> meetingTypeData(ResultItem resultItem) throws Exception{
		List<MeetingListBean> typeList = new ArrayList<MeetingListBean>();
		List<ResultItem> resultItems = resultItem.getItems("data");
		for (ResultItem typeListItem : resultItems) {
			MeetingListBean meetingListBean = new MeetingListBean();
			meetingListBean.setTypeId(String.valueOf(typeListItem.getIntValue("typeId")));
			meetingListBean.setTypeName(typeListItem.getString("typeName"));
			typeList.add(meetingListBean);
		}
		return typeList;
	}
	
	
}
