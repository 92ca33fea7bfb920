// Own replacement of the smack 3 API for this app (written from the app's needs, not smack's code): where to connect: host, port and the XMPP service (domain) name.
package org.jivesoftware.smack;

/**
 * Unlike smack's, has no TLS, SASL or reconnection settings.
 */
public class ConnectionConfiguration {

	private final String host;
	private final int port;
	private final String serviceName;

	public ConnectionConfiguration(String host, int port, String serviceName) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceName() {
		return serviceName;
	}
}
