// Own replacement of the smack 3 API for this app (written from the app's calls and XMPP RFC 6120/6121, not smack's code): a client connection over plain TCP with SASL PLAIN, resource binding and session.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One XMPP client stream. connect() opens the socket and the stream; login() authenticates with
 * SASL PLAIN, binds the resource and starts the session (it sends no presence). A reader thread
 * parses the incoming stanzas: collectors get them at once, listeners one after the other on a
 * listener thread. Outgoing XML goes through a writer thread, so sendPacket() and disconnect() never
 * touch the socket on the caller's thread. A connect() or login() that fails closes the socket and
 * throws; the connection is then not reused.
 */
public class XMPPConnection {

	private static final String STREAM_NS = "http://etherx.jabber.org/streams";
	private static final String STREAM_ERRORS_NS = "urn:ietf:params:xml:ns:xmpp-streams";
	private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
	private static final Pattern BOUND_JID = Pattern.compile("<jid(?:\\s[^>]*)?>([^<]*)</jid>");
	/** Put on the write queue to make the writer thread close the socket. */
	private static final String CLOSE_MARK = new String("close");

	private final ConnectionConfiguration config;
	private final List<ListenerWrapper> listeners = new CopyOnWriteArrayList<ListenerWrapper>();
	private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final BlockingQueue<String> writeQueue = new LinkedBlockingQueue<String>();

	private Socket socket;
	private Reader reader;
	private Writer writer;
	private XmlPullParser parser;
	private ExecutorService listenerExecutor;
	private ChatManager chatManager;
	private String user;

	private volatile boolean connected = false;
	private volatile boolean authenticated = false;
	/** Set by disconnect() or a failed setup: the end of the stream is then no error. */
	private volatile boolean closing = false;
	/** The listeners heard of the end (closed or on error). */
	private boolean closedNotified = false;
	/** disconnect() told the listeners; told once even after an error end, so they learn of it. */
	private boolean disconnectNotified = false;

	/** Stream negotiation state, written by the reader thread, guarded by this lock. */
	private final Object negotiation = new Object();
	private int featuresCount = 0;
	private List<String> mechanisms = new ArrayList<String>();
	private String saslResult = null;
	private Exception readerError = null;

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	/** The XMPP service (domain) name. */
	public String getServiceName() {
		return config.getServiceName();
	}

	/** The full JID bound at login, or null. */
	public String getUser() {
		return user;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/** Opens the socket and the stream and waits for the server's stream features. */
	public void connect() throws XMPPException {
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		try {
			socket = new Socket();
			// Plain TCP only: there is no STARTTLS here, unlike smack 3, which negotiates TLS when
			// the server offers it.
			socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), timeout);
			reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
			writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			parser.setInput(reader);
		} catch (Exception e) {
			shutdown();
			throw new XMPPException("cannot connect to " + config.getHost() + ":" + config.getPort(), e);
		}
		listenerExecutor = Executors.newSingleThreadExecutor(daemonThreads("XMPP listener"));
		startWriter();
		startReader();
		writeQueue.add(streamHeader());
		synchronized (negotiation) {
			waitFor(new Check() {
				public boolean done() {
					return featuresCount > 0;
				}
			}, timeout);
		}
		if (featuresCount == 0) {
			shutdown();
			throw setupFailure("no stream features from the server");
		}
		connected = true;
	}

	/**
	 * SASL PLAIN with username and password, then binds resource and starts the session. The
	 * username is the JID's local part.
	 */
	public synchronized void login(String username, String password, String resource) throws XMPPException {
		if (!connected) {
			throw new XMPPException("not connected to the server");
		}
		if (authenticated) {
			throw new XMPPException("already logged in");
		}
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		try {
			final int featuresBefore;
			synchronized (negotiation) {
				// Only SASL PLAIN here; smack 3 picks the best offered mechanism, such as
				// DIGEST-MD5, and can fall back to non-SASL login.
				if (!mechanisms.contains("PLAIN")) {
					throw new XMPPException("the server does not offer SASL PLAIN but " + mechanisms);
				}
				featuresBefore = featuresCount;
				saslResult = null;
			}
			String token = "\0" + username + "\0" + password;
			writeQueue.add("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"PLAIN\">"
					+ android.util.Base64.encodeToString(token.getBytes("UTF-8"), android.util.Base64.NO_WRAP) + "</auth>");
			synchronized (negotiation) {
				waitFor(new Check() {
					public boolean done() {
						return saslResult != null;
					}
				}, timeout);
				if (saslResult == null) {
					throw setupFailure("no answer to the SASL authentication");
				}
				if (!"success".equals(saslResult)) {
					throw new XMPPException("SASL authentication failed: " + saslResult);
				}
				// The reader thread restarted the stream on success; wait for the new features.
				waitFor(new Check() {
					public boolean done() {
						return featuresCount > featuresBefore;
					}
				}, timeout);
				if (featuresCount == featuresBefore) {
					throw setupFailure("no stream features after authentication");
				}
			}
			IQ bound = sendIQAndWait(new ChildIQ(IQ.Type.set, "<bind xmlns=\"" + BIND_NS + "\"><resource>"
					+ PacketParser.escape(resource) + "</resource></bind>"));
			String child = bound.getChildElementXML();
			Matcher m = BOUND_JID.matcher(child == null ? "" : child);
			String jid = m.find() ? PacketParser.unescape(m.group(1).trim())
					: username + "@" + config.getServiceName() + "/" + resource;
			sendIQAndWait(new ChildIQ(IQ.Type.set, "<session xmlns=\"" + SESSION_NS + "\"/>"));
			user = jid;
			// No presence is sent here; smack 3's login sends an available presence by default.
			authenticated = true;
		} catch (XMPPException e) {
			// A failed login closes the connection here; smack 3 leaves it open so login can be
			// retried.
			shutdown();
			throw e;
		} catch (IOException e) {
			shutdown();
			throw new XMPPException("login failed", e);
		}
	}

	/** Queues the stanza for sending. Throws IllegalStateException when not connected. */
	public void sendPacket(Packet packet) {
		if (!connected) {
			throw new IllegalStateException("not connected to the server");
		}
		String xml = packet.toXML();
		// A stanza built through a DOM may carry an XML declaration, which may not appear inside a stream.
		if (xml.startsWith("<?xml")) {
			xml = xml.substring(xml.indexOf("?>") + 2).trim();
		}
		writeQueue.add(xml);
	}

	/**
	 * Sends an iq get/set and waits (SmackConfiguration's timeout) for its result. Throws when no
	 * answer comes or the answer is an error.
	 */
	public IQ sendIQAndWait(IQ request) throws XMPPException {
		final String id = request.getPacketID();
		PacketCollector collector = createPacketCollector(new PacketFilter() {
			public boolean accept(Packet packet) {
				if (!(packet instanceof IQ) || !id.equals(packet.getPacketID())) {
					return false;
				}
				IQ.Type type = ((IQ) packet).getType();
				return type == IQ.Type.result || type == IQ.Type.error;
			}
		});
		Packet answer;
		try {
			sendPacket(request);
			answer = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			collector.cancel();
		}
		if (answer == null) {
			throw new XMPPException("no answer from the server to the iq " + id);
		}
		IQ iq = (IQ) answer;
		if (iq.getType() == IQ.Type.error) {
			throw new XMPPException(iq.getError());
		}
		return iq;
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		listeners.add(new ListenerWrapper(listener, filter));
	}

	public void removePacketListener(PacketListener listener) {
		for (ListenerWrapper wrapper : listeners) {
			if (wrapper.listener == listener) {
				listeners.remove(wrapper);
			}
		}
	}

	/** Starts collecting incoming stanzas the filter accepts (all when null). */
	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		collectors.add(collector);
		return collector;
	}

	void removePacketCollector(PacketCollector collector) {
		collectors.remove(collector);
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public synchronized ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(this);
		}
		return chatManager;
	}

	/** Sends unavailable presence, closes the stream and the socket. */
	public void disconnect() {
		disconnect(new Presence(Presence.Type.unavailable));
	}

	/**
	 * Sends this presence (when logged in), closes the stream and the socket. The first call tells
	 * the connection listeners connectionClosed(), also when the connection had already ended.
	 */
	public void disconnect(Presence unavailablePresence) {
		boolean wasAuthenticated = authenticated;
		boolean wasOpen = socket != null && !closing;
		closing = true;
		connected = false;
		authenticated = false;
		if (wasOpen) {
			if (wasAuthenticated && unavailablePresence != null) {
				writeQueue.add(unavailablePresence.toXML());
			}
			writeQueue.add("</stream:stream>");
			writeQueue.add(CLOSE_MARK);
		}
		if (listenerExecutor != null) {
			listenerExecutor.shutdown();
		}
		synchronized (this) {
			if (disconnectNotified) {
				return;
			}
			disconnectNotified = true;
			closedNotified = true;
		}
		for (ConnectionListener listener : connectionListeners) {
			try {
				listener.connectionClosed();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Closes everything at once, telling no listener (failed setup). */
	private void shutdown() {
		closing = true;
		connected = false;
		authenticated = false;
		writeQueue.add(CLOSE_MARK);
		closeSocket();
		if (listenerExecutor != null) {
			listenerExecutor.shutdown();
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private XMPPException setupFailure(String message) {
		synchronized (negotiation) {
			if (readerError != null) {
				return new XMPPException(message + ": " + readerError.getMessage(), readerError);
			}
		}
		return new XMPPException(message);
	}

	private String streamHeader() {
		return "<stream:stream to=\"" + PacketParser.escape(config.getServiceName())
				+ "\" xmlns=\"jabber:client\" xmlns:stream=\"" + STREAM_NS + "\" version=\"1.0\">";
	}

	private void startWriter() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						String xml = writeQueue.take();
						if (xml == CLOSE_MARK) {
							break;
						}
						writer.write(xml);
						writer.flush();
					}
				} catch (InterruptedException e) {
					// closing
				} catch (IOException e) {
					// the reader thread sees the broken socket and reports it
				}
				closeSocket();
			}
		}, "XMPP writer");
		thread.setDaemon(true);
		thread.start();
	}

	private void startReader() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				readStream();
			}
		}, "XMPP reader");
		thread.setDaemon(true);
		thread.start();
	}

	private void readStream() {
		Exception failure = null;
		try {
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					readTopLevelElement();
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
					failure = new XMPPException("the server closed the stream");
					break;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					failure = new XMPPException("the server closed the connection");
					break;
				}
			}
		} catch (Exception e) {
			failure = e;
		}
		boolean wasConnected = connected;
		boolean wasClosing = closing;
		connected = false;
		authenticated = false;
		closing = true;
		writeQueue.add(CLOSE_MARK);
		closeSocket();
		synchronized (negotiation) {
			readerError = failure;
			negotiation.notifyAll();
		}
		if (wasClosing) {
			return;
		}
		if (listenerExecutor != null) {
			listenerExecutor.shutdown();
		}
		synchronized (this) {
			if (closedNotified || !wasConnected) {
				return;
			}
			closedNotified = true;
		}
		for (ConnectionListener listener : connectionListeners) {
			try {
				listener.connectionClosedOnError(failure);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void readTopLevelElement() throws Exception {
		String name = parser.getName();
		String ns = parser.getNamespace();
		if ("message".equals(name)) {
			processPacket(PacketParser.parseMessage(parser));
		} else if ("presence".equals(name)) {
			processPacket(PacketParser.parsePresence(parser));
		} else if ("iq".equals(name)) {
			processPacket(PacketParser.parseIQ(parser));
		} else if (STREAM_NS.equals(ns) && "features".equals(name)) {
			readFeatures();
		} else if (STREAM_NS.equals(ns) && "error".equals(name)) {
			String condition = null;
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					if (condition == null && STREAM_ERRORS_NS.equals(parser.getNamespace())
							&& !"text".equals(parser.getName())) {
						condition = parser.getName();
					}
					PacketParser.skipElement(parser);
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				}
			}
			throw XMPPException.streamError(condition);
		} else if (SASL_NS.equals(ns) && "success".equals(name)) {
			PacketParser.skipElement(parser);
			// RFC 6120 6.4.6: both sides start a new stream over the same socket.
			writeQueue.add(streamHeader());
			parser.setInput(reader);
			synchronized (negotiation) {
				saslResult = "success";
				negotiation.notifyAll();
			}
		} else if (SASL_NS.equals(ns) && "failure".equals(name)) {
			String condition = "failure";
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					if ("failure".equals(condition) && !"text".equals(parser.getName())) {
						condition = parser.getName();
					}
					PacketParser.skipElement(parser);
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				}
			}
			synchronized (negotiation) {
				saslResult = condition;
				negotiation.notifyAll();
			}
		} else {
			PacketParser.skipElement(parser);
		}
	}

	private void readFeatures() throws Exception {
		List<String> offered = new ArrayList<String>();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if ("mechanism".equals(parser.getName()) && SASL_NS.equals(parser.getNamespace())) {
					offered.add(parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
		}
		synchronized (negotiation) {
			mechanisms = offered;
			featuresCount++;
			negotiation.notifyAll();
		}
	}

	private void processPacket(final Packet packet) {
		for (PacketCollector collector : collectors) {
			collector.processPacket(packet);
		}
		for (final ListenerWrapper wrapper : listeners) {
			if (wrapper.filter == null || wrapper.filter.accept(packet)) {
				listenerExecutor.execute(new Runnable() {
					public void run() {
						try {
							wrapper.listener.processPacket(packet);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/** Waits on the negotiation lock (held by the caller) until check is done or timeout passes. */
	private void waitFor(Check check, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!check.done() && readerError == null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return;
			}
			try {
				negotiation.wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private interface Check {
		boolean done();
	}

	private static ThreadFactory daemonThreads(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	private static class ListenerWrapper {
		final PacketListener listener;
		final PacketFilter filter;

		ListenerWrapper(PacketListener listener, PacketFilter filter) {
			this.listener = listener;
			this.filter = filter;
		}
	}

	/** An iq request with a fixed child element. */
	private static class ChildIQ extends IQ {
		private final String childXML;

		ChildIQ(IQ.Type type, String childXML) {
			setType(type);
			this.childXML = childXML;
		}

		@Override
		public String getChildElementXML() {
			return childXML;
		}
	}
}
