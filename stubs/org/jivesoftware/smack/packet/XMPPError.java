// Own replacement of the smack 3 API for this app (written from XMPP RFC 6120 section 8.3, not smack's code): a stanza error.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.PacketParser;

/**
 * The error element of a stanza: its type (cancel, auth, ...), its defined condition
 * (item-not-found, ...) and an optional text.
 */
public class XMPPError {

	public static final String NAMESPACE = "urn:ietf:params:xml:ns:xmpp-stanzas";

	/**
	 * A plain string here; Smack 3 keeps the type as an XMPPError.Type and also carries a numeric
	 * code.
	 */
	private final String type;
	private final String condition;
	private final String text;

	public XMPPError(String type, String condition, String text) {
		this.type = type;
		this.condition = condition;
		this.text = text;
	}

	public String getType() {
		return type;
	}

	/** The defined condition's element name, e.g. "item-not-found", or null. */
	public String getCondition() {
		return condition;
	}

	public String getText() {
		return text;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder("<error");
		if (type != null) {
			buf.append(" type=\"").append(PacketParser.escape(type)).append("\"");
		}
		buf.append(">");
		if (condition != null) {
			buf.append("<").append(condition).append(" xmlns=\"").append(NAMESPACE).append("\"/>");
		}
		if (text != null) {
			buf.append("<text xmlns=\"").append(NAMESPACE).append("\">").append(PacketParser.escape(text)).append("</text>");
		}
		return buf.append("</error>").toString();
	}

	@Override
	public String toString() {
		return condition + (type == null ? "" : " (" + type + ")") + (text == null ? "" : ": " + text);
	}
}
