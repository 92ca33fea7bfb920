/*
 * Holds one address-book group for display. groupContent is the group's label, and the two lists
 * are the friends and the group chats listed under it. Each list is kept as the reference the
 * caller sets, and nothing is copied or checked.
 */
package com.cysabex.relationship.bean;

import java.util.List;

public class AddressBookNewBean {

	private String groupContent;
	private List<UserInfoBean> friendChildContent;
	private List<GroupInfoBean> flockChildContent;
	public String getGroupContent() {
		return groupContent;
	}
	public void setGroupContent(String groupContent) {
		this.groupContent = groupContent;
	}
	public List<UserInfoBean> getFriendChildContent() {
		return friendChildContent;
	}
	public void setFriendChildContent(List<UserInfoBean> friendChildContent) {
		this.friendChildContent = friendChildContent;
	}
	public List<GroupInfoBean> getFlockChildContent() {
		return flockChildContent;
	}
	public void setFlockChildContent(List<GroupInfoBean> flockChildContent) {
		this.flockChildContent = flockChildContent;
	}
	
	
}
