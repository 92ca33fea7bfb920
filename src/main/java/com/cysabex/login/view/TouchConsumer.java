/*
 * Lets outside code claim touches so the layout leaves them alone.
 */
package com.cysabex.login.view;

public interface TouchConsumer {
	public boolean consumeTouch();
}
