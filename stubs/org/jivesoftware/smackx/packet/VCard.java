// Own replacement of the smack 3 API for this app (written from the app's calls and XEP-0054, not smack's code): a vcard-temp vCard, loaded and saved with its avatar photo.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatar (PHOTO with TYPE and BINVAL) is read and set; every other field of a loaded vCard is
 * kept as it came, so save() writes it back unchanged.
 */
public class VCard extends IQ {

	public static final String NAMESPACE = "vcard-temp";

	private byte[] avatar = null;
	private String avatarType = null;
	/**
	 * Smack's VCard exposes names, emails, addresses and other fields through getters and setters;
	 * this stub keeps every field but PHOTO only as raw XML strings.
	 */
	private final List<String> otherFields = new ArrayList<String>();

	public VCard() {
	}

	public void setAvatar(byte[] bytes, String mimeType) {
		this.avatar = bytes;
		this.avatarType = mimeType;
	}

	/** The photo's bytes, or null when the vCard has none. */
	public byte[] getAvatar() {
		return avatar;
	}

	/** Keeps a field other than PHOTO (its XML) for saving back. */
	public void addOtherField(String fieldXML) {
		otherFields.add(fieldXML);
	}

	/** Loads the vCard of user (a bare JID) into this object. */
	public void load(XMPPConnection connection, String user) throws XMPPException {
		VCard request = new VCard();
		request.setTo(user);
		request.setType(IQ.Type.get);
		IQ answer = connection.sendIQAndWait(request);
		avatar = null;
		avatarType = null;
		otherFields.clear();
		if (answer instanceof VCard) {
			VCard loaded = (VCard) answer;
			avatar = loaded.avatar;
			avatarType = loaded.avatarType;
			otherFields.addAll(loaded.otherFields);
		}
	}

	/** Stores this vCard as the logged-in user's own. */
	public void save(XMPPConnection connection) throws XMPPException {
		setTo(null);
		setType(IQ.Type.set);
		setPacketID(Packet.nextID());
		connection.sendIQAndWait(this);
	}

	@Override
	public String getChildElementXML() {
		if (avatar == null && otherFields.isEmpty()) {
			return "<vCard xmlns=\"" + NAMESPACE + "\"/>";
		}
		StringBuilder buf = new StringBuilder("<vCard xmlns=\"" + NAMESPACE + "\">");
		for (String field : otherFields) {
			buf.append(field);
		}
		if (avatar != null) {
			buf.append("<PHOTO>");
			if (avatarType != null) {
				buf.append("<TYPE>").append(org.jivesoftware.smack.PacketParser.escape(avatarType)).append("</TYPE>");
			}
			buf.append("<BINVAL>").append(android.util.Base64.encodeToString(avatar, android.util.Base64.NO_WRAP))
					.append("</BINVAL></PHOTO>");
		}
		return buf.append("</vCard>").toString();
	}
}
