// Own replacement of the smack 3 API for this app (written from XMPP RFC 6120/6121 and XEP-0184/0091, not smack's code): turns incoming stanza XML into Message, Presence and IQ objects.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads stanzas from a namespace-aware XmlPullParser. Each parse method starts on the stanza's
 * start tag and ends on its end tag. Child elements the stanza classes do not know become
 * extensions that keep their XML as it came (elements, attributes, text), so Packet.toXML() gives
 * them back unchanged.
 */
public final class PacketParser {

	static final String RECEIPTS_NS = "urn:xmpp:receipts";
	static final String DELAY_NS = "jabber:x:delay";

	private PacketParser() {
	}

	/** Escapes text for XML content and attribute values. */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder buf = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String rep;
			switch (c) {
			case '&':
				rep = "&amp;";
				break;
			case '<':
				rep = "&lt;";
				break;
			case '>':
				rep = "&gt;";
				break;
			case '"':
				rep = "&quot;";
				break;
			case '\'':
				rep = "&apos;";
				break;
			default:
				rep = null;
			}
			if (rep != null) {
				if (buf == null) {
					buf = new StringBuilder(text.length() + 16);
					buf.append(text, 0, i);
				}
				buf.append(rep);
			} else if (buf != null) {
				buf.append(c);
			}
		}
		return buf == null ? text : buf.toString();
	}

	/** The inverse of escape() for the five predefined entities. */
	static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	static Message parseMessage(XmlPullParser parser) throws XmlPullParserException, IOException {
		String stanzaNs = parser.getNamespace();
		int depth = parser.getDepth();
		Message message = new Message();
		message.setPacketID(parser.getAttributeValue(null, "id"));
		message.setTo(parser.getAttributeValue(null, "to"));
		message.setFrom(parser.getAttributeValue(null, "from"));
		message.setType(Message.Type.fromString(parser.getAttributeValue(null, "type")));
		// Reads three attributes that smack 3's parser ignores, since it takes only id, to, from,
		// type and xml:lang from a message.
		message.setMessageType(parser.getAttributeValue(null, "messageType"));
		message.setMessageDate(parser.getAttributeValue(null, "time"));
		message.setMessageLength(parser.getAttributeValue(null, "length"));
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				boolean own = stanzaNs.equals(parser.getNamespace());
				if (own && "body".equals(name)) {
					String body = parser.nextText();
					if (message.getBody() == null) {
						message.setBody(body);
					}
				} else if (own && "subject".equals(name)) {
					String subject = parser.nextText();
					if (message.getSubject() == null) {
						message.setSubject(subject);
					}
				} else if (own && "error".equals(name)) {
					message.setError(parseError(parser));
				} else {
					// A thread element ends up here as a raw extension; smack 3 reads it into the
					// message's thread.
					message.addExtension(parseExtension(parser, stanzaNs));
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return message;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside a message");
			}
		}
	}

	static Presence parsePresence(XmlPullParser parser) throws XmlPullParserException, IOException {
		String stanzaNs = parser.getNamespace();
		int depth = parser.getDepth();
		Presence presence = new Presence(Presence.Type.fromString(parser.getAttributeValue(null, "type")));
		presence.setPacketID(parser.getAttributeValue(null, "id"));
		presence.setTo(parser.getAttributeValue(null, "to"));
		presence.setFrom(parser.getAttributeValue(null, "from"));
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if (stanzaNs.equals(parser.getNamespace()) && "error".equals(parser.getName())) {
					presence.setError(parseError(parser));
				} else {
					presence.addExtension(parseExtension(parser, stanzaNs));
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return presence;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside a presence");
			}
		}
	}

	static IQ parseIQ(XmlPullParser parser) throws Exception {
		String stanzaNs = parser.getNamespace();
		int depth = parser.getDepth();
		String id = parser.getAttributeValue(null, "id");
		String to = parser.getAttributeValue(null, "to");
		String from = parser.getAttributeValue(null, "from");
		IQ.Type type = IQ.Type.fromString(parser.getAttributeValue(null, "type"));
		IQ iq = null;
		XMPPError error = null;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if (stanzaNs.equals(ns) && "error".equals(name)) {
					error = parseError(parser);
				} else if (iq == null) {
					IQProvider provider = ProviderManager.getInstance().getIQProvider(name, ns);
					if (provider != null) {
						iq = provider.parseIQ(parser);
					} else {
						// An iq get or set with no provider gets no feature-not-implemented reply
						// here, unlike smack 3; it is kept with its child XML.
						iq = new RawIQ(readElement(parser, stanzaNs));
					}
				} else {
					skipElement(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside an iq");
			}
		}
		if (iq == null) {
			iq = new RawIQ(null);
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setType(type);
		iq.setError(error);
		return iq;
	}

	/** On the error element's start tag; ends on its end tag. */
	static XMPPError parseError(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		String type = parser.getAttributeValue(null, "type");
		String condition = null;
		String text = null;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if ("text".equals(parser.getName())) {
					text = parser.nextText();
				} else {
					if (condition == null) {
						condition = parser.getName();
					}
					skipElement(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return new XMPPError(type, condition, text);
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside an error");
			}
		}
	}

	/** The receipts and legacy delay elements get their own classes; anything else keeps its XML. */
	static PacketExtension parseExtension(XmlPullParser parser, String parentNs) throws XmlPullParserException, IOException {
		String name = parser.getName();
		String ns = parser.getNamespace();
		if (RECEIPTS_NS.equals(ns) && "received".equals(name)) {
			String id = parser.getAttributeValue(null, "id");
			skipElement(parser);
			return new DeliveryReceipt(id);
		}
		if (RECEIPTS_NS.equals(ns) && "request".equals(name)) {
			skipElement(parser);
			return new DeliveryReceiptRequest();
		}
		if (DELAY_NS.equals(ns) && "x".equals(name)) {
			String stamp = parser.getAttributeValue(null, "stamp");
			String from = parser.getAttributeValue(null, "from");
			String reason = readText(parser);
			return new DelayInformation(stamp, from, reason.length() == 0 ? null : reason);
		}
		// Unknown extensions keep their whole XML here; smack 3 makes a DefaultPacketExtension
		// that keeps only the text of leaf children.
		return new RawExtension(name, ns, readElement(parser, parentNs));
	}

	/** Skips from a start tag to its end tag. */
	public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside an element");
			}
		}
	}

	/** The text content of an element (child elements skipped); ends on its end tag. */
	static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		StringBuilder buf = new StringBuilder();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.TEXT) {
				if (parser.getDepth() == depth) {
					buf.append(parser.getText());
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return buf.toString();
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside an element");
			}
		}
	}

	/**
	 * The element at the parser's start tag, as XML, with everything inside it. An xmlns is written
	 * where the element's namespace differs from parentNs (the default namespace around it). Ends
	 * on the element's end tag.
	 */
	public static String readElement(XmlPullParser parser, String parentNs) throws XmlPullParserException, IOException {
		StringBuilder buf = new StringBuilder();
		appendElement(parser, parentNs, buf);
		return buf.toString();
	}

	private static void appendElement(XmlPullParser parser, String parentNs, StringBuilder buf)
			throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		String name = parser.getName();
		String ns = parser.getNamespace() == null ? "" : parser.getNamespace();
		String prefix = parser.getPrefix();
		String innerDefaultNs = parentNs;
		String qname = name;
		buf.append('<');
		if (prefix != null) {
			qname = prefix + ":" + name;
			buf.append(qname).append(" xmlns:").append(prefix).append("=\"").append(escape(ns)).append('"');
		} else {
			buf.append(name);
			innerDefaultNs = ns;
			if (!ns.equals(parentNs)) {
				buf.append(" xmlns=\"").append(escape(ns)).append('"');
			}
		}
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attrPrefix = parser.getAttributePrefix(i);
			String attrName = parser.getAttributeName(i);
			if (attrPrefix != null) {
				if (!"xml".equals(attrPrefix) && !attrPrefix.equals(prefix)) {
					buf.append(" xmlns:").append(attrPrefix).append("=\"").append(escape(parser.getAttributeNamespace(i)))
							.append('"');
				}
				attrName = attrPrefix + ":" + attrName;
			}
			buf.append(' ').append(attrName).append("=\"").append(escape(parser.getAttributeValue(i))).append('"');
		}
		boolean empty = true;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if (empty) {
					buf.append('>');
					empty = false;
				}
				appendElement(parser, innerDefaultNs, buf);
			} else if (event == XmlPullParser.TEXT) {
				String text = parser.getText();
				if (text != null && text.length() > 0) {
					if (empty) {
						buf.append('>');
						empty = false;
					}
					buf.append(escape(text));
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				if (empty) {
					buf.append("/>");
				} else {
					buf.append("</").append(qname).append('>');
				}
				return;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside an element");
			}
		}
	}

	/** An extension element kept as the XML it came in. */
	static class RawExtension implements PacketExtension {

		private final String elementName;
		private final String namespace;
		private final String xml;

		RawExtension(String elementName, String namespace, String xml) {
			this.elementName = elementName;
			this.namespace = namespace;
			this.xml = xml;
		}

		@Override
		public String getElementName() {
			return elementName;
		}

		@Override
		public String getNamespace() {
			return namespace;
		}

		@Override
		public String toXML() {
			return xml;
		}
	}

	/** An iq whose child (if any) has no provider: the child is kept as XML. */
	static class RawIQ extends IQ {

		private final String childXML;

		RawIQ(String childXML) {
			this.childXML = childXML;
		}

		@Override
		public String getChildElementXML() {
			return childXML;
		}
	}
}
