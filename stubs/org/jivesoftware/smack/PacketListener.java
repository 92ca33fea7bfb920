// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): gets the incoming stanzas its filter accepts.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/**
 * Called on the connection's listener thread, one stanza after the other, in the order they came.
 */
public interface PacketListener {

	void processPacket(Packet packet);
}
