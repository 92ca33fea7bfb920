// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): chooses the stanzas a listener or collector gets.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {

	boolean accept(Packet packet);
}
