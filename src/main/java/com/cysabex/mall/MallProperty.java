/*
 * Holds one mall's settings as filled in by MallService from a server response: an id, a display
 * name, an industry id and two URLs. Each value is set and read through its own accessor pair and
 * has no defaults beyond Java's.
 */
package com.cysabex.mall;

public class MallProperty {
	private int mallId;
	private String displayName;
	private String entranceUrl;
	private String userIntfUrl;
	private int industryId;
	public int getMallId() {
		return mallId;
	}
	public void setMallId(int mallId) {
		this.mallId = mallId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getEntranceUrl() {
		return entranceUrl;
	}
	public void setEntranceUrl(String entranceUrl) {
		this.entranceUrl = entranceUrl;
	}
	public String getUserIntfUrl() {
		return userIntfUrl;
	}
	public void setUserIntfUrl(String userIntfUrl) {
		this.userIntfUrl = userIntfUrl;
	}
	public int getIndustryId() {
		return industryId;
	}
	public void setIndustryId(int industryId) {
		this.industryId = industryId;
	}

}
