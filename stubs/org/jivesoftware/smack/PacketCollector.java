// Own replacement of the smack 3 API for this app (written from the app's needs, not smack's code): queues the incoming stanzas a filter accepts, for a thread waiting on an answer.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Filled on the connection's reader thread, before any listener sees the stanza. Cancel it when done.
 */
public class PacketCollector {

	private final XMPPConnection connection;
	private final PacketFilter filter;
	/**
	 * Unbounded here; smack 3's collector drops its oldest stanza once full.
	 */
	private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();

	PacketCollector(XMPPConnection connection, PacketFilter filter) {
		this.connection = connection;
		this.filter = filter;
	}

	void processPacket(Packet packet) {
		if (filter == null || filter.accept(packet)) {
			queue.add(packet);
		}
	}

	/** The next stanza, waiting up to timeout ms; null when none came. */
	public Packet nextResult(long timeout) {
		try {
			return queue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/** The next stanza already collected, or null. */
	public Packet pollResult() {
		return queue.poll();
	}

	public void cancel() {
		connection.removePacketCollector(this);
	}
}
