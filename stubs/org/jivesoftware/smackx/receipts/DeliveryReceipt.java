// Own replacement of the smack API for this app (written from the app's calls and XEP-0184, not smack's code): the <received/> delivery receipt, keeping the id of the acknowledged message.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.PacketParser;
import org.jivesoftware.smack.packet.PacketExtension;

public class DeliveryReceipt implements PacketExtension {

	public static final String ELEMENT = "received";
	public static final String NAMESPACE = "urn:xmpp:receipts";

	/**
	 * Smack's DeliveryReceipt offers getId(); this stub keeps the id only for toXML.
	 */
	private final String id;

	/** id: the id of the message this receipt acknowledges. */
	public DeliveryReceipt(String id) {
		this.id = id;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"" + (id == null ? "" : " id=\"" + PacketParser.escape(id) + "\"")
				+ "/>";
	}
}
