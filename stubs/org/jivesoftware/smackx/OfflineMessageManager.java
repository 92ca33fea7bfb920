// Own replacement of the smack 3 API for this app (written from the app's calls and XEP-0013, not smack's code): fetches and purges the messages the server kept while the user was offline.
package org.jivesoftware.smackx;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * XEP-0013 flexible offline message retrieval, the fetch-all and purge-all requests. Use it after
 * login and before sending available presence.
 */
public class OfflineMessageManager {

	private static final String NAMESPACE = "http://jabber.org/protocol/offline";

	private final XMPPConnection connection;

	public OfflineMessageManager(XMPPConnection connection) {
		this.connection = connection;
	}

	/**
	 * Asks for all offline messages and returns them in the order they came. The server sends them
	 * (each with an <offline/> element) before it answers the request.
	 */
	public Iterator<Message> getMessages() throws XMPPException {
		PacketCollector collector = connection.createPacketCollector(new PacketFilter() {
			public boolean accept(Packet packet) {
				return packet instanceof Message && packet.getExtension("offline", NAMESPACE) != null;
			}
		});
		List<Message> messages = new ArrayList<Message>();
		try {
			connection.sendIQAndWait(new OfflineRequest(IQ.Type.get, "fetch"));
			Packet packet;
			// pollResult does not wait, so only messages already collected when the IQ answer came
			// are taken; smack instead keeps reading with the packet reply timeout until none
			// arrives.
			while ((packet = collector.pollResult()) != null) {
				messages.add((Message) packet);
			}
		} finally {
			collector.cancel();
		}
		return messages.iterator();
	}

	/** Removes all offline messages from the server. */
	public void deleteMessages() throws XMPPException {
		connection.sendIQAndWait(new OfflineRequest(IQ.Type.set, "purge"));
	}

	private static class OfflineRequest extends IQ {
		private final String action;

		OfflineRequest(IQ.Type type, String action) {
			setType(type);
			this.action = action;
		}

		@Override
		public String getChildElementXML() {
			return "<offline xmlns=\"" + NAMESPACE + "\"><" + action + "/></offline>";
		}
	}
}
