/*
 * Extends the user info bean with two headline flags and a broadcast action name. Each flag can be
 * set from a boolean or from an int, and the int form turns the flag on only for 1.
 */
package com.cysabex.relationship.bean;

import java.io.Serializable;

public class UserShipBean extends UserInfoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Action of the ordered broadcast the ship logic classes send when the deleted relationship is
	 * the open chat target.
	 */
	public static String user_ship_delete_action = "user_ship_delete_action";
	//整型0表示开启
	//1表示关闭
	private boolean notOpenHeadLineForHe;
	//整型0表示开启
	//1表示关闭
	private boolean notOpenHisHeadLine;

	public boolean isNotOpenHeadLineForHe() {
		return notOpenHeadLineForHe;
	}

	public void setNotOpenHeadLineForHe(boolean notOpenHeadLineForHe) {
		this.notOpenHeadLineForHe = notOpenHeadLineForHe;
	}

	/**
	 * Any int other than 1 clears the flag, so 0, 2 or -1 all give false.
	 */
	public void setNotOpenHeadLineForHe(int isYD) {
		if(isYD == 1){
			this.notOpenHeadLineForHe = true;
		}
		else{
			this.notOpenHeadLineForHe = false;
		}
	}
	
	public boolean isNotOpenHisHeadLine() {
		return notOpenHisHeadLine;
	}

	public void setNotOpenHisHeadLine(boolean notOpenHisHeadLine) {
		this.notOpenHisHeadLine = notOpenHisHeadLine;
	}
	
	public void setNotOpenHisHeadLine(int isYD) {
		if(isYD == 1){
			this.notOpenHisHeadLine = true;
		}
		else{
			this.notOpenHisHeadLine = false;
		}
	}
}
