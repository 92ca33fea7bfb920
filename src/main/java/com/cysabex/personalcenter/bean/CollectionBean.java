/*
 * Holds one saved-item record and keeps an enum category alongside its integer code, which the
 * storage layer writes and filters on. Setting the category through setTagType or either
 * category-taking constructor recomputes the integer code, so the two values stay matched on those
 * paths.
 */
package com.cysabex.personalcenter.bean;

public class CollectionBean {
	public enum CollectionType{
		Collection_Chat,//聊天记录收藏
		Collection_Information,//信息收藏
		Collection_Store//账隔收藏
	}

	/**
	 * Row key of the stored record, filled in when a row is read back from the table.
	 */
	int recordId;

	int tagRecordId;
	/** 收藏分类**/
	int tagTypeInt;
	CollectionType tagType;
	/** 收藏类型**/
	int tagDatatype;
	String date;
	
	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getTagRecordId() {
		return tagRecordId;
	}

	public void setTagRecordId(int tagRecordId) {
		this.tagRecordId = tagRecordId;
	}
	
	public int getTagTypeInt() {
		return tagTypeInt;
	}

	/**
	 * Maps the categories to codes 1, 2 and 3 in declared order, so Collection_Information gives
	 * 2. A null argument makes the enum switch throw NullPointerException.
	 */
	public static int getTagTypeInt(CollectionType tagTypeInt) {
		int typeInt = 0;
		switch (tagTypeInt) {
		case Collection_Chat:
			typeInt = 1;
			break;
		case Collection_Information:
			typeInt = 2;
			break;
		case Collection_Store:
			typeInt = 3;
			break;

		default:
			break;
		}
		return typeInt;
	}

	public CollectionType getTagType() {
		return tagType;
	}

	public void setTagType(CollectionType tagType) {
		this.tagType = tagType;
		// Recomputed here so getTagTypeInt keeps matching the new category.
		this.tagTypeInt = getTagTypeInt(tagType);
	}

	public int getTagDatatype() {
		return tagDatatype;
	}

	public void setTagDatatype(int tagDatatype) {
		this.tagDatatype = tagDatatype;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public CollectionBean() {
	}

	/**
	 * @param tagType
	 * @param tagRecordId
	 */
	public CollectionBean(CollectionType tagType, int tagRecordId) {
		super();
		this.tagType = tagType;
		this.tagTypeInt = getTagTypeInt(tagType);
		this.tagRecordId = tagRecordId;
		
	}
	public CollectionBean(CollectionType tagType, int tagRecordId,int tagDatatype) {
		super();
		this.tagType = tagType;
		this.tagTypeInt = getTagTypeInt(tagType);
		this.tagRecordId = tagRecordId;
		this.tagDatatype=tagDatatype;
	}
	
	
	
}
