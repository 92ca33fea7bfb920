// Own replacement of the smack 3 API for this app (written from the app's calls and XMPP RFC 6121, not smack's code): the presence stanza.
package org.jivesoftware.smack.packet;

/**
 * A presence: available/unavailable, the subscription requests and answers, or an error.
 */
public class Presence extends Packet {

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error;

		/** The type named by the XML attribute; a missing one is available. */
		public static Type fromString(String value) {
			if (value != null) {
				for (Type type : values()) {
					if (type.name().equals(value)) {
						return type;
					}
				}
			}
			return available;
		}
	}

	private Type type;

	public Presence(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<presence");
		buf.append(commonAttributesXML());
		if (type != Type.available) {
			buf.append(attribute("type", type.name()));
		}
		String children = childrenXML();
		if (children.length() == 0) {
			buf.append("/>");
		} else {
			buf.append(">").append(children).append("</presence>");
		}
		return buf.toString();
	}
}
