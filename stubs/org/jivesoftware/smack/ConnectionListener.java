// Own replacement of the smack 3 API for this app (written from the app's needs, not smack's code): told when a connection ends.
package org.jivesoftware.smack;

/**
 * Lacks smack 3's three reconnection callbacks; nothing here reconnects.
 */
public interface ConnectionListener {

	/** The connection was closed by disconnect(). */
	void connectionClosed();

	/**
	 * The connection ended without disconnect(): the socket broke, the server closed the stream, or
	 * the server sent a stream error (then e is an XMPPException whose getStreamError() names it,
	 * e.g. "conflict" when the same account and resource logged in elsewhere).
	 */
	void connectionClosedOnError(Exception e);
}
