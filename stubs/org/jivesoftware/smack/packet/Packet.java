// Own replacement of the smack 3 API for this app (written from the app's calls and XMPP RFC 6120, not smack's code): the base of the three stanzas.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.PacketParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stanza: id, to, from, an optional error and extension elements. Subclasses write the XML.
 */
public abstract class Packet {

	private static final String ID_PREFIX = Long.toString(Math.abs(System.nanoTime() % 1679616L), 36);
	private static long idCounter = 0;

	private String packetID = null;
	private String to = null;
	private String from = null;
	private XMPPError error = null;
	private final List<PacketExtension> extensions = new CopyOnWriteArrayList<PacketExtension>();

	/** A new stanza id, unique in this process. */
	public static synchronized String nextID() {
		return ID_PREFIX + "-" + (idCounter++);
	}

	/** The id; a stanza without one gets a new one the first time it is asked. */
	public String getPacketID() {
		if (packetID == null) {
			packetID = nextID();
		}
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public XMPPError getError() {
		return error;
	}

	public void setError(XMPPError error) {
		this.error = error;
	}

	public void addExtension(PacketExtension extension) {
		extensions.add(extension);
	}

	/** The first extension with this element name and namespace, or null. */
	public PacketExtension getExtension(String elementName, String namespace) {
		for (PacketExtension extension : extensions) {
			// A null name here matches only an extension whose name is null, and the namespace
			// likewise; in Smack 3 a null element name matches any name and a null namespace gives
			// null.
			if (same(elementName, extension.getElementName()) && same(namespace, extension.getNamespace())) {
				return extension;
			}
		}
		return null;
	}

	public abstract String toXML();

	/** id, to and from as attributes (those that are set). */
	protected String commonAttributesXML() {
		return attribute("id", getPacketID()) + attribute("to", to) + attribute("from", from);
	}

	/** The extensions and the error, as XML. */
	protected String childrenXML() {
		StringBuilder buf = new StringBuilder();
		for (PacketExtension extension : extensions) {
			buf.append(extension.toXML());
		}
		if (error != null) {
			buf.append(error.toXML());
		}
		return buf.toString();
	}

	/** ` name="value"`, or "" when the value is null. */
	protected static String attribute(String name, String value) {
		if (value == null) {
			return "";
		}
		return " " + name + "=\"" + PacketParser.escape(value) + "\"";
	}

	/** `<name>text</name>`, or "" when the text is null. */
	protected static String element(String name, String text) {
		if (text == null) {
			return "";
		}
		return "<" + name + ">" + PacketParser.escape(text) + "</" + name + ">";
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
