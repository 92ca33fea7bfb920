// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): the process-wide answer timeout.
package org.jivesoftware.smack;

public final class SmackConfiguration {

	private static volatile int packetReplyTimeout = 5000;

	private SmackConfiguration() {
	}

	/** How long (ms) a request waits for its answer; also the connect timeout. */
	public static int getPacketReplyTimeout() {
		return packetReplyTimeout;
	}

	/**
	 * Accepts zero or less here; smack 3 rejects it.
	 */
	public static void setPacketReplyTimeout(int timeout) {
		packetReplyTimeout = timeout;
	}
}
