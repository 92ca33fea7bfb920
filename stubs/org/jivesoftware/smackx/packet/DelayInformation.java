// Own replacement of the smack 3 API for this app (written from the app's calls and XEP-0091, not smack's code): the legacy <x xmlns="jabber:x:delay"/> stamp of a delayed message.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.PacketParser;
import org.jivesoftware.smack.packet.PacketExtension;

public class DelayInformation implements PacketExtension {

	public static final String NAMESPACE = "jabber:x:delay";

	private final String stamp;
	private final String from;
	private final String reason;

	/** stamp as sent (CCYYMMDDThh:mm:ss, UTC); from and reason may be null. */
	public DelayInformation(String stamp, String from, String reason) {
		// Smack builds this from a Date and formats the stamp itself; this stub writes the given
		// string as it is.
		this.stamp = stamp;
		this.from = from;
		this.reason = reason;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<x xmlns=\"" + NAMESPACE + "\"");
		if (stamp != null) {
			buf.append(" stamp=\"").append(PacketParser.escape(stamp)).append('"');
		}
		if (from != null) {
			buf.append(" from=\"").append(PacketParser.escape(from)).append('"');
		}
		if (reason == null) {
			return buf.append("/>").toString();
		}
		return buf.append('>').append(PacketParser.escape(reason)).append("</x>").toString();
	}
}
