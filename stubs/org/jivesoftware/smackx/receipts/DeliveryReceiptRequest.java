// Own replacement of the smack API for this app (written from the app's calls and XEP-0184, not smack's code): the <request/> asking for a delivery receipt.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;

public class DeliveryReceiptRequest implements PacketExtension {

	public static final String ELEMENT = "request";

	public DeliveryReceiptRequest() {
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return DeliveryReceipt.NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + DeliveryReceipt.NAMESPACE + "\"/>";
	}
}
