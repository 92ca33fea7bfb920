/*
 * Callback for update notices that carry an action string and a resource identifier of any type.
 */
package com.cysabex.widget;

public interface ResourceUpdateObsever {
	
	public void onUpdateNotify(final String action, final Object resId);

}
