// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): accepts the stanzas of one class (Message, Presence, ...).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketTypeFilter implements PacketFilter {

	private final Class<? extends Packet> packetType;

	public PacketTypeFilter(Class<? extends Packet> packetType) {
		this.packetType = packetType;
	}

	@Override
	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
