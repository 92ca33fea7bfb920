/*
 * Describes one row of an address-book search result: a contact, a group heading, or a "more"
 * entry that stands for further results of one contact type. Contact rows can be filled from a
 * database cursor, which also builds the linked UserInfoBean. Two static methods map each contact
 * type to an index from 0 to 5 and back, and that index picks the heading text from a string array
 * resource. initContactGroupName must run before getContactGroupName, because the array is loaded
 * only there.
 */
package com.cysabex.relationship.bean;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;

import com.cysabex.standard.R;

import java.io.Serializable;

/**
 * 通讯录子好友组Item信息
 * 
 * */
public class AddressBookSearchBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 标题
	 * */
	private String contactName;
	
	/** 签名 */
	private String contactSignature;

	/** userId */
	private String contactId;

	/** 标题头像 */
	private String headImageUrl;
	
	/**
	 * True only for the row built by the two-argument constructor; the other constructors leave it
	 * false.
	 */
	private boolean isMore;
	
	private UserInfoBean userInfoBean;
	
	private AddressBookType contactType;
	
	private boolean isChicked;
	

	public boolean isChicked() {
		return isChicked;
	}

	public void setChicked(boolean isChicked) {
		this.isChicked = isChicked;
	}

	public AddressBookType getContactType() {
		return contactType;
	}

	public void setContactType(AddressBookType contactType) {
		this.contactType = contactType;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactSignature() {
		return contactSignature;
	}

	public void setContactSignature(String contactSignature) {
		this.contactSignature = contactSignature;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
	
	public boolean isMore() {
		return isMore;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}
	
	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	/**
	 * 通讯录类型
	 * */
	public static enum AddressBookType {
		AddressBook_ServiceMan, AddressBook_Friends, AddressBook_Customer, AddressBook_Colleague, AddressBook_TeamMember, AddressBook_Group
	};
	
	
	public AddressBookSearchBean() {
		super();
		isMore = false;
	}
	
	/**
	 * Heading row: the group name is carried in contactName, and no type or id is set.
	 */
	public AddressBookSearchBean(String groupName){
		isMore = false;
		this.contactName = groupName;
	}



	/***
	 * 显示更多的条目
	 * @param moreTitle
	 * @param contactType
	 */
	public AddressBookSearchBean(String moreTitle,AddressBookType contactType) {
		super();
		this.isMore = true;
		this.contactName = moreTitle;
		this.contactType = contactType;
	}


	/***
	 * 从数据库记录构造联系人条目
	 * @param cursor
	 */
	public AddressBookSearchBean(Cursor cursor) {
		super();
		// Reads the userId, noteName and signature columns from the cursor's current row, so the
		// cursor must already be positioned on a row.
		this.contactId = cursor.getString(cursor.getColumnIndex("userId"));
		this.contactName = cursor.getString(cursor.getColumnIndex("noteName"));
		this.contactSignature = cursor.getString(cursor.getColumnIndex("signature"));
		// The UserInfoBean is built from the same row, and then its id and name are overwritten
		// with the values read above, so its user name becomes the note name.
		this.userInfoBean = new UserInfoBean(cursor);
		userInfoBean.setUserId(contactId);
		userInfoBean.setUserName(contactName);
	}
	
	/***
	 * 获取索引
	 * @param type
	 * @return
	 */
	public static int getAddressBookTypeIndex(AddressBookType type){
		// Indexes follow the enum's declared order: AddressBook_Customer gives 2, and
		// getAddressBookType(2) gives it back. A null type throws NullPointerException at the
		// switch.
		int index = 5;
		switch (type) {
		case AddressBook_ServiceMan:
			index = 0;
			break;
		case AddressBook_Friends:
			index = 1;
			break;
		case AddressBook_Customer:
			index = 2;
			break;
		case AddressBook_Colleague:
			index = 3;
			break;
		case AddressBook_TeamMember:
			index = 4;
			break;
		case AddressBook_Group:
			index = 5;
			break;
		default:
			index = 5;
			break;
		}
		return index;
	}
	/***
	 * 获取类型
	 * @param index
	 * @return
	 */
	public static AddressBookType getAddressBookType(int index){
		// Any index outside 0 to 5, such as -1 or 9, falls back to AddressBook_Group.
		AddressBookType type;
		switch (index) {
		case 0:
			type = AddressBookType.AddressBook_ServiceMan;
			break;
		case 1:
			type = AddressBookType.AddressBook_Friends;
			break;
		case 2:
			type = AddressBookType.AddressBook_Customer;
			break;
		case 3:
			type = AddressBookType.AddressBook_Colleague;
			break;
		case 4:
			type = AddressBookType.AddressBook_TeamMember;
			break;
		case 5:
			type = AddressBookType.AddressBook_Group;
			break;
		default:
			type = AddressBookType.AddressBook_Group;
			break;
		}
		return type;
	}
	
	/**
	 * Shared by all instances and null until initContactGroupName runs; each later call replaces
	 * it.
	 */
	private static TypedArray contactGroupNameArr;
	
	public static void initContactGroupName(Context context){
		contactGroupNameArr = context.getResources().obtainTypedArray(R.array.addressbook_search_groupname);
	}
	
	/***
	 * 获取组名
	 * @param type
	 * @return
	 */
	public static String getContactGroupName(AddressBookType type){
		// Picks the heading by the type's index, so the array resource needs at least six entries
		// in enum order.
		return contactGroupNameArr.getString(getAddressBookTypeIndex(type));
	}
}
