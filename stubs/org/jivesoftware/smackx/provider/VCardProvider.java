// Own replacement of the smack 3 API for this app (written from the app's calls and XEP-0054, not smack's code): parses a vcard-temp answer into a VCard.
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.PacketParser;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParser;

public class VCardProvider implements IQProvider {

	public VCardProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		VCard vcard = new VCard();
		int depth = parser.getDepth();
		String vcardNs = parser.getNamespace();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if ("PHOTO".equals(parser.getName())) {
					readPhoto(parser, vcard);
				} else {
					// Smack's provider maps each element onto a VCard field; this one keeps
					// everything but PHOTO as raw XML through addOtherField.
					vcard.addOtherField(PacketParser.readElement(parser, vcardNs));
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return vcard;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new java.io.IOException("stream ended inside a vCard");
			}
		}
	}

	private static void readPhoto(XmlPullParser parser, VCard vcard) throws Exception {
		int depth = parser.getDepth();
		String type = null;
		String binval = null;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if ("TYPE".equals(parser.getName())) {
					type = parser.nextText().trim();
				} else if ("BINVAL".equals(parser.getName())) {
					binval = parser.nextText();
				} else {
					PacketParser.skipElement(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
		}
		if (binval != null && binval.trim().length() > 0) {
			vcard.setAvatar(android.util.Base64.decode(binval.replaceAll("\\s", ""), android.util.Base64.DEFAULT), type);
		}
	}
}
