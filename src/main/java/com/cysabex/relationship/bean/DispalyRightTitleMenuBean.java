/*
 * Pairs an image id with a text id for one entry of a title-bar menu. Both are typed Object, so
 * callers must cast them back.
 */
package com.cysabex.relationship.bean;

public class DispalyRightTitleMenuBean {
	
    private static final String TAG = DispalyRightTitleMenuBean.class.getName();
    private static final boolean D = true;

	  
    private Object iamgeId;
    
    private Object textId;
    
	public Object getIamgeId() {
		return iamgeId;
	}
	public void setIamgeId(Object iamgeId) {
		this.iamgeId = iamgeId;
	}
	public Object getTextId() {
		return textId;
	}
	public void setTextId(Object textId) {
		this.textId = textId;
	}
    
    

}
