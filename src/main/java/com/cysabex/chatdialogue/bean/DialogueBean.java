/*
 * A serializable record of one dialogue message, plus the column names used to read it from a
 * database cursor. The constructors fill different subsets of fields: sender and receiver ids with
 * content, time and type; receiver id only; or sender and receiver addresses with content. The
 * cursor constructor goes through init. Names and the alert message type are set afterwards
 * through setters, and any field not set stays null, or 0 for ID.
 */
package com.cysabex.chatdialogue.bean;

import android.database.Cursor;

import java.io.Serializable;

public class DialogueBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each of these six columns is looked up by name in the Cursor constructor, so a query feeding
     * it must select all of them.
     */
    public static final String DB_ID_TAG = "nid";

    public static final String DB_FROMID_TAG = "fromid";

    public static final String DB_TOID_TAG = "toid";

    public static final String DB_CONTENT_TAG = "content";

    public static final String DB_TIME_TAG = "time";

    public static final String DB_TYPE_TAG = "type";

    private int ID;

    private String mFromID;

    private String mToID;

    private String mFromAddress;

    private String mToAddress;

    private String mContent;

    private String mTime;

    private String mType;
    
    private String mFromName;
    
    private String mToName;
    
    private String mAlertMessageType;
    
    public String getAlertMessageType() {
		return mAlertMessageType;
	}

	public void setAlertMessageType(String mAlertMessageType) {
		this.mAlertMessageType = mAlertMessageType;
	}

    public DialogueBean(int ID, String FromID, String ToID, String Content, String Time, String Type) {
        this.ID = ID;
        this.mFromID = FromID;
        this.mToID = ToID;
        this.mContent = Content;
        this.mTime = Time;
        this.mType = Type;
    }
    
    /**
     * No sender id is given, so mFromID stays null.
     */
    public DialogueBean(int ID,  String ToID, String Content, String Time, String Type) {
        this.ID = ID;
        this.mToID = ToID;
        this.mContent = Content;
        this.mTime = Time;
        this.mType = Type;
    }

    /**
     * Only this constructor sets the addresses, since they have no setters; time, type and both
     * ids stay null here.
     */
    public DialogueBean(int ID,String FromAddress, String ToAddress, String Content) {
        this.ID = ID;
        this.mFromAddress = FromAddress;
        this.mToAddress = ToAddress;
        this.mContent = Content;
    }

    public DialogueBean(Cursor cursor) {
        init(cursor.getInt(cursor.getColumnIndex(DB_ID_TAG)), cursor.getString(cursor
                .getColumnIndex(DB_FROMID_TAG)), cursor.getString(cursor.getColumnIndex(DB_TOID_TAG)),
                cursor.getString(cursor.getColumnIndex(DB_CONTENT_TAG)), cursor.getString(cursor
                        .getColumnIndex(DB_TIME_TAG)), cursor.getString(cursor.getColumnIndex(DB_TYPE_TAG)));
    }

    /**
     * Overwrites the same six fields as the first constructor and leaves addresses, names and
     * alert type as they are, so an existing bean can be refilled.
     */
    public void init(int ID, String FromID, String ToID, String Content, String Time, String Type) {
        this.ID = ID;
        this.mFromID = FromID;
        this.mToID = ToID;
        this.mContent = Content;
        this.mTime = Time;
        this.mType = Type;
    }
    
    public String getFromAddress() {
		return mFromAddress;
	}

	public String getToAddress() {
		return mToAddress;
	}

    public int getID() {
        return ID;
    }

    public String getFromID() {
        return mFromID;
    }

    public String getToID() {
        return mToID;
    }

    public String getContent() {
        return mContent;
    }

    public String getTime() {
        return mTime;
    }

    public String getType() {
        return mType;
    }
    
    public String getFromName(){
    	return mFromName;
    }
    
    public String getToName(){
    	return mToName;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public void setFromID(String fromID) {
        mFromID = fromID;
    }

    public void setToID(String toID) {
        mToID = toID;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setType(String type) {
        mType = type;
    }
    
    public void setFromName(String fromName){
    	 mFromName = fromName;
    }
    
    public void setToName(String toName){
   	 mToName = toName;
   }

    /**
     * Gives one field per line and leaves out the addresses and the alert message type.
     */
    @Override
    public String toString() {
        return "DialogueBean:ID:" + ID + "\n mFromID:" + mFromID + "\n mToId:" + mToID + "\n mContent:"
                + mContent + "\n mTime:" + mTime + "\n mType:" + mType+"\n mFromName:"+mFromName+ "\n mToName:"+mToName;
    }
}
