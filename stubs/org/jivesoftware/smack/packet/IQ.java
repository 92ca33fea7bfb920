// Own replacement of the smack 3 API for this app (written from XMPP RFC 6120, not smack's code): the iq stanza; subclasses give the child element.
package org.jivesoftware.smack.packet;

/**
 * An info/query request or answer. The child element comes from getChildElementXML().
 */
public abstract class IQ extends Packet {

	public enum Type {
		get, set, result, error;

		public static Type fromString(String value) {
			if (value != null) {
				for (Type type : values()) {
					if (type.name().equals(value)) {
						return type;
					}
				}
			}
			return null;
		}
	}

	private Type type = Type.get;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** The child element as XML, or null for none. */
	public abstract String getChildElementXML();

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<iq");
		buf.append(commonAttributesXML());
		// A null type leaves the attribute out here, whereas Smack 3 writes type="get" for it.
		buf.append(attribute("type", type == null ? null : type.name()));
		buf.append(">");
		String child = getChildElementXML();
		if (child != null) {
			buf.append(child);
		}
		buf.append(childrenXML());
		buf.append("</iq>");
		return buf.toString();
	}
}
