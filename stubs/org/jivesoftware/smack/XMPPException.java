// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): an XMPP failure (no answer, stanza error, stream error, I/O).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

public class XMPPException extends Exception {

	private static final long serialVersionUID = 1L;

	private XMPPError error = null;
	private String streamError = null;

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The answer was a stanza error. */
	public XMPPException(XMPPError error) {
		super(error == null ? "error answer without an error element" : error.toString());
		this.error = error;
	}

	/** The server ended the stream with this stream error condition (e.g. "conflict"). */
	public static XMPPException streamError(String condition) {
		XMPPException e = new XMPPException("stream error: " + condition);
		e.streamError = condition;
		return e;
	}

	/** The stanza error of the answer, or null. */
	public XMPPError getXMPPError() {
		return error;
	}

	/** The stream error condition, or null when this is not a stream error. */
	public String getStreamError() {
		return streamError;
	}
}
