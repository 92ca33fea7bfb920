// Own replacement of the smack 3 API for this app (written from the app's calls and XMPP RFC 6121, not smack's code): the message stanza, with this app's messageType/time/length attributes.
package org.jivesoftware.smack.packet;

/**
 * A message. Besides type, subject and body it carries the attributes this app puts on the
 * message element: messageType (text, image, voice, media), time (ms) and length (seconds).
 */
public class Message extends Packet {

	public enum Type {
		normal, chat, groupchat, headline, error;

		/** The type named by the XML attribute; a missing or unknown one is normal. */
		public static Type fromString(String value) {
			if (value != null) {
				for (Type type : values()) {
					if (type.name().equals(value)) {
						return type;
					}
				}
			}
			return normal;
		}
	}

	private Type type = Type.normal;
	private String subject = null;
	private String body = null;
	private String messageType = null;
	private String messageDate = null;
	private String messageLength = null;

	public Message() {
	}

	public Message(String to, Type type) {
		setTo(to);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The messageType attribute, or null when the element has none. */
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/** The time attribute (ms since 1970 as written by the sender), or null. */
	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	/** The length attribute (voice seconds), or null. */
	public String getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(String messageLength) {
		this.messageLength = messageLength;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<message");
		buf.append(commonAttributesXML());
		if (type != Type.normal) {
			buf.append(attribute("type", type.name()));
		}
		// These three attributes belong to this app; Smack 3's Message has no such fields and
		// never writes them.
		buf.append(attribute("messageType", messageType));
		buf.append(attribute("time", messageDate));
		buf.append(attribute("length", messageLength));
		buf.append(">");
		buf.append(element("subject", subject));
		buf.append(element("body", body));
		buf.append(childrenXML());
		buf.append("</message>");
		return buf.toString();
	}
}
