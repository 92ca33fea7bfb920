/*
 * Callbacks for removing or choosing an entry by tag and id.
 */
package com.cysabex.relationship.utils;

public interface AddressBookCallBack {
	
	public void onRemove(String tag, String id);
	
	public void onChoose(String tag, String id);
}
