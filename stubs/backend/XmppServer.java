// Part of the backend replacement: its XMPP server (plain TCP on 127.0.0.1:5222, domain im.example, rooms at conference.im.example) for the app's own smack replacement.
package backend;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Accounts are the Store's users (JID local part = userId, password = User.xmppPassword). Streams: SASL PLAIN, bind,
 * session, no TLS. A user has one stream: a second login ends the first with a conflict stream error. 1:1 chat and
 * group messages are stamped with a server id (counting up within each conversation) and kept in the Store's message table (for 020011 / 030116); the sender
 * gets a receipt carrying that id; 1:1 messages for a user who is not available wait in an offline queue (XEP-0013
 * fetch/purge, or sent at the next available presence). Rooms are the Store's groups, named by the group name; only
 * members may join, and group messages go to the joined occupants. Also keeps vCards (vcard-temp) and pushes the
 * Store's relationship changes as synchData subjects.
 */
public class XmppServer {

	public static final int PORT = 5222;
	public static final String DOMAIN = "im.example";
	public static final String ROOMS = "conference." + DOMAIN;

	private static final String CLIENT_NS = "jabber:client";
	private static final String STREAM_NS = "http://etherx.jabber.org/streams";
	private static final String STREAM_ERRORS_NS = "urn:ietf:params:xml:ns:xmpp-streams";
	private static final String STANZA_ERRORS_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
	private static final String OFFLINE_NS = "http://jabber.org/protocol/offline";
	private static final String DELAY_NS = "jabber:x:delay";
	private static final String RECEIPTS_NS = "urn:xmpp:receipts";
	private static final String MUC_NS = "http://jabber.org/protocol/muc";
	private static final String MUC_USER_NS = "http://jabber.org/protocol/muc#user";
	private static final String VCARD_NS = "vcard-temp";

	private static XmppServer running;

	private final Store store;
	private ServerSocket listener;
	private final Timer closer = new Timer("XMPP closer", true);
	/** The bound stream of each user, by userId. */
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Stanzas kept for users who were not available, by userId, oldest first. */
	private final Map<String, List<Offline>> offline = new HashMap<String, List<Offline>>();
	/** The vCard element each user stored, by userId. */
	private final Map<String, Node> vcards = new HashMap<String, Node>();
	/** The joined occupants of each room: groupId → (userId → stream). */
	private final Map<String, Map<String, Session>> rooms = new HashMap<String, Map<String, Session>>();
	private int nextNode = 1;
	private int nextId = 1;

	private XmppServer(Store store) {
		this.store = store;
	}

	/** Starts the XMPP server on PORT for this backend once per JVM; later calls return the running one. */
	public static synchronized XmppServer start(BackendServer backend) throws IOException {
		if (running == null) {
			final XmppServer server = new XmppServer(backend.store);
			server.listener = new ServerSocket();
			server.listener.setReuseAddress(true);
			server.listener.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
			synchronized (server.store) {
				server.store.syncListener = new Store.SyncListener() {
					public void onSync(Store.Sync sync) {
						server.push(sync);
					}
				};
				for (Store.Sync sync : server.store.syncs) {
					server.push(sync);
				}
				server.store.syncs.clear();
			}
			Thread accept = new Thread(new Runnable() {
				public void run() {
					server.accept();
				}
			}, "XMPP accept");
			accept.setDaemon(true);
			accept.start();
			running = server;
		}
		return running;
	}

	/**
	 * Sends the user a chat message whose subject is {"synchData":synchData} (the app's data-sync push), or keeps it
	 * for him while he is not online.
	 */
	public void pushSynchData(String toUserId, JSONObject synchData) {
		Node message = new Node("message", CLIENT_NS).attr("to", toUserId + "@" + DOMAIN).attr("from", DOMAIN)
				.attr("type", "chat").attr("id", newId());
		try {
			message.add(new Node("subject", CLIENT_NS).text(new JSONObject().put("synchData", synchData).toString()));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		deliver(toUserId, message);
	}

	private void push(Store.Sync sync) {
		try {
			pushSynchData(sync.toUserId, new JSONObject().put("operationType", sync.operationType)
					.put("operationTime", Long.toString(sync.time)).put("dataType", sync.dataType).put("dataId", sync.dataId)
					.put("targetId", sync.targetId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void accept() {
		while (true) {
			try {
				Socket socket = listener.accept();
				Thread thread = new Thread(new Session(socket), "XMPP stream " + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (listener.isClosed()) {
					return;
				}
				e.printStackTrace();
			}
		}
	}

	private synchronized String newId() {
		return "s" + (nextId++);
	}

	/** Whether the user has a bound stream that sent available presence (an online session). */
	public synchronized boolean isAvailable(String userId) {
		Session session = sessions.get(userId);
		return session != null && session.available;
	}

	/** Sends the stanza to the user's stream if he is available, else keeps it offline. */
	private void deliver(String userId, Node stanza) {
		Session target;
		synchronized (this) {
			target = sessions.get(userId);
			if (target == null || !target.available) {
				List<Offline> queue = offline.get(userId);
				if (queue == null) {
					queue = new ArrayList<Offline>();
					offline.put(userId, queue);
				}
				queue.add(new Offline(nextNode++, System.currentTimeMillis(), stanza));
				return;
			}
		}
		target.send(stanza.toXML());
	}

	/** The stream ended: it leaves the online users and every room. */
	private synchronized void forget(Session session) {
		if (session.userId != null && sessions.get(session.userId) == session) {
			sessions.remove(session.userId);
		}
		leaveRooms(session);
	}

	private synchronized void leaveRooms(Session session) {
		for (Map<String, Session> occupants : rooms.values()) {
			Iterator<Session> it = occupants.values().iterator();
			while (it.hasNext()) {
				if (it.next() == session) {
					it.remove();
				}
			}
		}
	}

	/** The group with this name, preferring one the user belongs to; null if none has it. */
	private Store.Group groupNamed(String name, String userId) {
		synchronized (store) {
			Store.Group found = null;
			for (Store.Group group : store.groups.values()) {
				if (name.equals(group.name)) {
					if (store.groupMember(group.groupId, userId) != null) {
						return group;
					}
					found = group;
				}
			}
			return found;
		}
	}

	private boolean isMember(Store.Group group, String userId) {
		synchronized (store) {
			return store.groups.get(group.groupId) == group && store.groupMember(group.groupId, userId) != null;
		}
	}

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static String local(String jid) {
		String bare = bare(jid);
		int at = bare.indexOf('@');
		return at < 0 ? null : bare.substring(0, at);
	}

	private static String domain(String jid) {
		String bare = bare(jid);
		return bare.substring(bare.indexOf('@') + 1);
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? null : jid.substring(slash + 1);
	}

	/** The legacy delay stamp (XEP-0091): CCYYMMDDThh:mm:ss in UTC. */
	private static String stamp(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private static Node stanzaError(String type, String condition) {
		return new Node("error", CLIENT_NS).attr("type", type).add(new Node(condition, STANZA_ERRORS_NS));
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A stanza kept for an offline user; node is its XEP-0013 item node. */
	private static class Offline {
		final int node;
		final long time;
		final Node stanza;

		Offline(int node, long time, Node stanza) {
			this.node = node;
			this.time = time;
			this.stanza = stanza;
		}
	}

	/** One client stream, read on its own thread. */
	private class Session implements Runnable {
		private final Socket socket;
		private Reader reader;
		private Writer writer;
		private XmlPullParser parser;
		private final String streamId = Long.toString(System.nanoTime(), 36);
		/** Set by SASL success. */
		String userId;
		/** Set by bind. */
		String resource;
		/** Sent available presence (and no unavailable since). */
		volatile boolean available;
		private volatile boolean closed;
		/** The offline nodes this stream's fetch sent, removed by purge. */
		private final Set<Integer> fetched = new HashSet<Integer>();

		Session(Socket socket) {
			this.socket = socket;
		}

		String fullJid() {
			return userId + "@" + DOMAIN + "/" + resource;
		}

		public void run() {
			try {
				reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
				writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				if (openStream()) {
					while (true) {
						int event = parser.next();
						if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
							handle(Node.read(parser));
							if (closed) {
								break;
							}
						} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
							break;
						} else if (event == XmlPullParser.END_DOCUMENT) {
							break;
						}
					}
				}
			} catch (Exception e) {
				// the socket broke or the client sent no XML
			}
			close(null);
		}

		/** Reads the client's stream header (a new document on the parser) and answers header and features. */
		private boolean openStream() throws Exception {
			parser.setInput(reader);
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					if (!"stream".equals(parser.getName()) || !STREAM_NS.equals(parser.getNamespace())) {
						return false;
					}
					break;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					return false;
				}
			}
			StringBuilder out = new StringBuilder("<stream:stream xmlns=\"" + CLIENT_NS + "\" xmlns:stream=\"" + STREAM_NS
					+ "\" id=\"" + streamId + "\" from=\"" + DOMAIN + "\" version=\"1.0\"><stream:features>");
			if (userId == null) {
				out.append("<mechanisms xmlns=\"" + SASL_NS + "\"><mechanism>PLAIN</mechanism></mechanisms>");
			} else {
				out.append("<bind xmlns=\"" + BIND_NS + "\"/><session xmlns=\"" + SESSION_NS + "\"/>");
			}
			send(out.append("</stream:features>").toString());
			return true;
		}

		/** Writes to the stream; a broken socket is left to the reader thread. */
		void send(String xml) {
			synchronized (socket) {
				if (closed) {
					return;
				}
				try {
					writer.write(xml);
					writer.flush();
				} catch (IOException e) {
					// the reader thread sees the broken socket
				}
			}
		}

		/**
		 * Ends the stream (with this stream error condition, or none) and leaves the online users. The socket's
		 * output is shut so that the client reads everything; the socket closes when the client closes it, or a
		 * few seconds later.
		 */
		void close(String streamError) {
			synchronized (socket) {
				if (closed) {
					return;
				}
				try {
					if (streamError != null) {
						writer.write("<stream:error><" + streamError + " xmlns=\"" + STREAM_ERRORS_NS + "\"/></stream:error>");
					}
					writer.write("</stream:stream>");
					writer.flush();
					socket.shutdownOutput();
				} catch (Exception e) {
					// already gone
				}
				closed = true;
			}
			available = false;
			forget(this);
			closer.schedule(new TimerTask() {
				public void run() {
					try {
						socket.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}, streamError == null ? 0 : 5000);
		}

		private void handle(Node stanza) throws Exception {
			if (SASL_NS.equals(stanza.ns) && "auth".equals(stanza.name)) {
				authenticate(stanza);
			} else if (userId == null) {
				close("not-authorized");
			} else if ("iq".equals(stanza.name)) {
				iq(stanza);
			} else if (resource == null) {
				close("not-authorized");
			} else if ("message".equals(stanza.name)) {
				message(stanza);
			} else if ("presence".equals(stanza.name)) {
				presence(stanza);
			}
		}

		/** SASL PLAIN: base64 of authzid \0 userId \0 xmppPassword. Success restarts the stream. */
		private void authenticate(Node auth) throws Exception {
			if (userId != null) {
				close("policy-violation");
				return;
			}
			if (!"PLAIN".equals(auth.attr("mechanism"))) {
				send("<failure xmlns=\"" + SASL_NS + "\"><invalid-mechanism/></failure>");
				return;
			}
			String user = null;
			String password = null;
			try {
				String[] parts = new String(java.util.Base64.getDecoder().decode(auth.text().trim()), "UTF-8").split("\0", -1);
				if (parts.length == 3) {
					user = parts[1].contains("@") ? parts[1].substring(0, parts[1].indexOf('@')) : parts[1];
					password = parts[2];
				}
			} catch (IllegalArgumentException e) {
				send("<failure xmlns=\"" + SASL_NS + "\"><incorrect-encoding/></failure>");
				return;
			}
			Store.User account = store.byId(user);
			if (account == null || account.xmppPassword == null || !account.xmppPassword.equals(password)) {
				send("<failure xmlns=\"" + SASL_NS + "\"><not-authorized/></failure>");
				return;
			}
			userId = account.userId;
			send("<success xmlns=\"" + SASL_NS + "\"/>");
			if (!openStream()) {
				throw new IOException("no stream after authentication");
			}
		}

		private void iq(Node iq) throws Exception {
			String type = iq.attr("type");
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			Node child = iq.children().isEmpty() ? null : iq.children().get(0);
			Node answer = new Node("iq", CLIENT_NS).attr("type", "result").attr("id", iq.attr("id"));
			if (child != null && BIND_NS.equals(child.ns) && "bind".equals(child.name) && "set".equals(type)) {
				bind(child, answer);
			} else if (resource == null) {
				answer.attr("type", "error").add(stanzaError("wait", "not-authorized"));
			} else if (child != null && SESSION_NS.equals(child.ns) && "session".equals(child.name)) {
				answer.attr("to", fullJid());
			} else if (child != null && OFFLINE_NS.equals(child.ns) && "offline".equals(child.name)) {
				answer.attr("to", fullJid());
				if (child.child("fetch", OFFLINE_NS) != null && "get".equals(type)) {
					fetchOffline();
				} else if (child.child("purge", OFFLINE_NS) != null && "set".equals(type)) {
					purgeOffline();
				} else {
					answer.attr("type", "error").add(stanzaError("cancel", "feature-not-implemented"));
				}
			} else if (child != null && VCARD_NS.equals(child.ns) && "vCard".equals(child.name)) {
				vcard(iq, child, answer.attr("to", fullJid()));
			} else {
				// Roster queries (jabber:iq:roster) also end here with service-unavailable, while
				// an RFC 6121 server keeps a roster for each account and returns it on a get.
				answer.attr("to", fullJid()).attr("type", "error").add(stanzaError("cancel", "service-unavailable"));
			}
			send(answer.toXML());
		}

		/** Binds the resource; the user's earlier stream, if any, ends with a conflict. */
		private void bind(Node bind, Node answer) {
			if (resource != null) {
				answer.attr("type", "error").add(stanzaError("cancel", "not-allowed"));
				return;
			}
			Node wanted = bind.child("resource", BIND_NS);
			resource = wanted == null || wanted.text().trim().isEmpty() ? streamId : wanted.text().trim();
			Session old;
			synchronized (XmppServer.this) {
				old = sessions.put(userId, this);
			}
			if (old != null && old != this) {
				old.close("conflict");
			}
			answer.add(new Node("bind", BIND_NS).add(new Node("jid", BIND_NS).text(fullJid())));
		}

		/** XEP-0013 fetch: every kept stanza (marked with its node and the time it came), before the answer. */
		private void fetchOffline() {
			List<Offline> kept;
			synchronized (XmppServer.this) {
				List<Offline> queue = offline.get(userId);
				kept = queue == null ? new ArrayList<Offline>() : new ArrayList<Offline>(queue);
				for (Offline item : kept) {
					fetched.add(item.node);
				}
			}
			for (Offline item : kept) {
				Node stanza = item.stanza.copy().attr("to", fullJid());
				stanza.add(new Node("offline", OFFLINE_NS).add(new Node("item", OFFLINE_NS).attr("node", Integer.toString(item.node))));
				stanza.add(new Node("x", DELAY_NS).attr("from", DOMAIN).attr("stamp", stamp(item.time)));
				send(stanza.toXML());
			}
		}

		/** XEP-0013 purge: drops what this stream fetched (anything kept since stays for the next time). */
		private void purgeOffline() {
			synchronized (XmppServer.this) {
				List<Offline> queue = offline.get(userId);
				if (queue != null) {
					Iterator<Offline> it = queue.iterator();
					while (it.hasNext()) {
						if (fetched.contains(it.next().node)) {
							it.remove();
						}
					}
					if (queue.isEmpty()) {
						offline.remove(userId);
					}
				}
				fetched.clear();
			}
		}

		/** vCard get (of `to`, or one's own) answers the stored vCard or an empty one; set stores one's own. */
		private void vcard(Node iq, Node vcard, Node answer) {
			String to = iq.attr("to");
			String owner = to == null ? userId : local(to);
			if ("get".equals(iq.attr("type"))) {
				Node stored;
				synchronized (XmppServer.this) {
					stored = owner == null ? null : vcards.get(owner);
				}
				if (to != null) {
					answer.attr("from", bare(to));
				}
				answer.add(stored == null ? new Node("vCard", VCARD_NS) : stored);
			} else if (userId.equals(owner) && (to == null || DOMAIN.equals(domain(to)))) {
				synchronized (XmppServer.this) {
					vcards.put(userId, vcard);
				}
			} else {
				answer.attr("type", "error").add(stanzaError("auth", "forbidden"));
			}
		}

		private void message(Node message) {
			String to = message.attr("to");
			String type = message.attr("type");
			if (to == null || local(to) == null || "error".equals(type)) {
				return;
			}
			if (message.child("body", CLIENT_NS) == null && message.child("subject", CLIENT_NS) == null) {
				// a delivery receipt of a message the app got (or a chat state): the server has already acked
				return;
			}
			if (ROOMS.equals(domain(to))) {
				// Messages to an occupant JID (room/nick) are bounced with not-acceptable, while
				// XEP-0045 relays them as private messages to that occupant.
				if ("groupchat".equals(type) && resource(to) == null) {
					groupMessage(message, local(to));
				} else {
					bounce(message, "cancel", "not-acceptable");
				}
			} else if (DOMAIN.equals(domain(to))) {
				if (store.byId(local(to)) == null) {
					bounce(message, "cancel", "item-not-found");
				} else {
					chatMessage(message, local(to));
				}
			} else {
				bounce(message, "cancel", "remote-server-not-found");
			}
		}

		/** A 1:1 message: stored with a server id, acked to the sender, relayed to the receiver or kept offline. */
		private void chatMessage(Node message, String toUserId) {
			Store.Message stored = row(message, null);
			stored.to = toUserId;
			// the app pages its history by server id windows, so ids count up within each conversation: 1, 2, 3, ...
			synchronized (store) {
				store.addMessage(stored);
				stored.id = store.chat(userId, toUserId).size();
			}
			ack(message, stored.id);
			deliver(toUserId, relayed(message, stored.id).attr("from", fullJid()).attr("to", toUserId + "@" + DOMAIN));
		}

		/** A group message: stored with a server id, acked to the sender, relayed to every joined occupant. */
		private void groupMessage(Node message, String roomName) {
			Store.Group group = groupNamed(roomName, userId);
			if (group == null) {
				bounce(message, "cancel", "item-not-found");
				return;
			}
			if (!isMember(group, userId)) {
				bounce(message, "auth", "forbidden");
				return;
			}
			Store.Message stored = row(message, group.groupId);
			synchronized (store) {
				store.addMessage(stored);
				stored.id = store.groupChat(group.groupId).size();
			}
			ack(message, stored.id);
			Node out = relayed(message, stored.id).attr("from", group.name + "@" + ROOMS + "/" + userId);
			Map<String, Session> occupants;
			synchronized (XmppServer.this) {
				Map<String, Session> joined = rooms.get(group.groupId);
				occupants = joined == null ? new LinkedHashMap<String, Session>() : new LinkedHashMap<String, Session>(joined);
			}
			for (Map.Entry<String, Session> occupant : occupants.entrySet()) {
				if (isMember(group, occupant.getKey())) {
					occupant.getValue().send(out.copy().attr("to", occupant.getValue().fullJid()).toXML());
				}
			}
		}

		/** The Store row of a message (server id not yet given). */
		private Store.Message row(Node message, String groupId) {
			Store.Message stored = new Store.Message();
			stored.from = userId;
			stored.groupId = groupId;
			stored.body = message.child("body", CLIENT_NS) == null ? null : message.child("body", CLIENT_NS).text();
			stored.messageType = message.attr("messageType");
			stored.packageId = message.attr("id");
			stored.imageWidth = extra(message, "message-image-width");
			stored.imageHeight = extra(message, "message-image-height");
			stored.mediaType = extra(message, "message-media-type");
			stored.mediaTitle = extra(message, "message-media-title");
			stored.mediaDescription = extra(message, "message-media-description");
			stored.mediaThumb = extra(message, "message-media-thumb");
			String time = message.attr("time");
			try {
				stored.time = time == null ? 0 : Long.parseLong(time.trim());
			} catch (NumberFormatException e) {
				stored.time = 0;
			}
			stored.length = message.attr("length") == null ? 0 : toInt(message.attr("length"));
			return stored;
		}

		/** The receipt telling the sender that the server took his message, with its server id. */
		private void ack(Node message, int serverId) {
			Node ack = new Node("message", CLIENT_NS).attr("to", fullJid()).attr("from", bare(message.attr("to")))
					.attr("type", "chat").attr("id", newId());
			ack.add(new Node("received", RECEIPTS_NS).attr("id", message.attr("id")));
			ack.add(new Node("xymobile-xmpp", CLIENT_NS).add(new Node("text", CLIENT_NS).text(Integer.toString(serverId))));
			send(ack.toXML());
		}

		/**
		 * The message as the receivers get it: the same attributes and children, the app's own text extras
		 * (message-image-width, message-media-title, ...) in the <x><text>value</text></x> shape the receivers read,
		 * and the server id.
		 */
		private Node relayed(Node message, int serverId) {
			Node out = new Node("message", CLIENT_NS);
			out.attrs.putAll(message.attrs);
			for (Node child : message.children()) {
				if (CLIENT_NS.equals(child.ns) && ("server-messageId".equals(child.name) || "xymobile-xmpp".equals(child.name))) {
					continue;
				}
				if (CLIENT_NS.equals(child.ns) && child.name.startsWith("message-") && child.children().isEmpty()) {
					out.add(new Node(child.name, CLIENT_NS).add(new Node("text", CLIENT_NS).text(child.text())));
				} else {
					out.add(child);
				}
			}
			out.add(new Node("server-messageId", CLIENT_NS).add(new Node("text", CLIENT_NS).text(Integer.toString(serverId))));
			return out;
		}

		/** The value of one of the app's text extras, in either shape. */
		private String extra(Node message, String name) {
			Node extra = message.child(name, CLIENT_NS);
			if (extra == null) {
				return null;
			}
			Node text = extra.child("text", CLIENT_NS);
			return (text == null ? extra : text).text().trim();
		}

		/** Sends the message back to its sender as an error. */
		private void bounce(Node message, String type, String condition) {
			Node error = message.copy().attr("type", "error").attr("from", message.attr("to")).attr("to", fullJid());
			send(error.add(stanzaError(type, condition)).toXML());
		}

		private void presence(Node presence) {
			String to = presence.attr("to");
			String type = presence.attr("type");
			if (to == null) {
				if (type == null) {
					// Only this stream's own state changes here: the presence goes to no contacts,
					// while an RFC 6121 server broadcasts available and unavailable presence to
					// the user's subscribers.
					becomeAvailable();
				} else if ("unavailable".equals(type)) {
					available = false;
					leaveRooms(this);
				}
			} else if (ROOMS.equals(domain(to)) && local(to) != null) {
				roomPresence(presence, to, type);
			} else if (DOMAIN.equals(domain(to)) && local(to) != null) {
				userPresence(presence, local(to), type);
			}
		}

		/** Available presence: from now on messages come at once; what was kept since (and not fetched) comes now. */
		private void becomeAvailable() {
			if (available) {
				return;
			}
			List<Offline> pending = new ArrayList<Offline>();
			synchronized (XmppServer.this) {
				available = true;
				List<Offline> queue = offline.get(userId);
				if (queue != null) {
					Iterator<Offline> it = queue.iterator();
					while (it.hasNext()) {
						Offline item = it.next();
						if (!fetched.contains(item.node)) {
							pending.add(item);
							it.remove();
						}
					}
					if (queue.isEmpty()) {
						offline.remove(userId);
					}
				}
			}
			for (Offline item : pending) {
				Node stanza = item.stanza.copy().attr("to", fullJid());
				stanza.add(new Node("x", DELAY_NS).attr("from", DOMAIN).attr("stamp", stamp(item.time)));
				send(stanza.toXML());
			}
		}

		/** Joining (members only) or leaving a room; the answer comes from the occupant JID. */
		private void roomPresence(Node presence, String occupantJid, String type) {
			String roomName = local(occupantJid);
			Store.Group group = groupNamed(roomName, userId);
			Node answer = new Node("presence", CLIENT_NS).attr("from", occupantJid).attr("to", fullJid());
			if ("unavailable".equals(type)) {
				if (group != null) {
					synchronized (XmppServer.this) {
						Map<String, Session> occupants = rooms.get(group.groupId);
						if (occupants != null && occupants.get(userId) == this) {
							occupants.remove(userId);
						}
					}
				}
				answer.attr("type", "unavailable").add(new Node("x", MUC_USER_NS)
						.add(new Node("item", MUC_USER_NS).attr("affiliation", "member").attr("role", "none"))
						.add(new Node("status", MUC_USER_NS).attr("code", "110")));
			} else if (type != null) {
				return;
			} else if (group == null) {
				// Joining a room whose group does not exist gives item-not-found, while a XEP-0045
				// service usually creates a new room on the first join.
				answer.attr("type", "error").add(new Node("x", MUC_NS)).add(stanzaError("cancel", "item-not-found"));
			} else if (!isMember(group, userId)) {
				answer.attr("type", "error").add(new Node("x", MUC_NS)).add(stanzaError("auth", "registration-required"));
			} else {
				synchronized (XmppServer.this) {
					Map<String, Session> occupants = rooms.get(group.groupId);
					if (occupants == null) {
						occupants = new LinkedHashMap<String, Session>();
						rooms.put(group.groupId, occupants);
					}
					occupants.put(userId, this);
				}
				// The joiner gets only his own presence with status 110; the other occupants are
				// not told and he gets neither their presences nor the room history, all of which
				// XEP-0045 sends on a join (and on a leave, to those who stay).
				answer.add(new Node("x", MUC_USER_NS)
						.add(new Node("item", MUC_USER_NS).attr("affiliation", "member").attr("role", "participant"))
						.add(new Node("status", MUC_USER_NS).attr("code", "110")));
			}
			send(answer.toXML());
		}

		/**
		 * Presence to another user: subscription requests and answers go to him if he is online (his app says
		 * subscribed to every request); while he is offline a request is answered subscribed for him.
		 */
		private void userPresence(Node presence, String toUserId, String type) {
			if (store.byId(toUserId) == null || "error".equals(type) || "probe".equals(type)) {
				return;
			}
			boolean subscription = "subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type)
					|| "unsubscribed".equals(type);
			Node out = presence.copy().attr("from", subscription ? userId + "@" + DOMAIN : fullJid());
			Session target;
			synchronized (XmppServer.this) {
				target = sessions.get(toUserId);
			}
			if (target != null && target.available) {
				target.send(out.attr("to", target.fullJid()).toXML());
			} else if ("subscribe".equals(type)) {
				// While the contact is offline, the request is answered subscribed in his name at
				// once and not kept; an RFC 6121 server stores it and hands it to the contact at
				// his next available presence.
				send(new Node("presence", CLIENT_NS).attr("type", "subscribed").attr("from", toUserId + "@" + DOMAIN)
						.attr("to", userId + "@" + DOMAIN).toXML());
			}
		}
	}

	/** An element: name, namespace, attributes (prefixed ones as "prefix:name") and content (Nodes and Strings). */
	static class Node {
		final String name;
		final String ns;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		/** Namespaces of the attribute prefixes other than xml. */
		final Map<String, String> prefixes = new LinkedHashMap<String, String>();
		final List<Object> content = new ArrayList<Object>();

		Node(String name, String ns) {
			this.name = name;
			this.ns = ns == null ? "" : ns;
		}

		String attr(String key) {
			return attrs.get(key);
		}

		/** Sets the attribute; null removes it. */
		Node attr(String key, String value) {
			if (value == null) {
				attrs.remove(key);
			} else {
				attrs.put(key, value);
			}
			return this;
		}

		Node add(Node child) {
			content.add(child);
			return this;
		}

		Node text(String text) {
			content.add(text);
			return this;
		}

		List<Node> children() {
			List<Node> list = new ArrayList<Node>();
			for (Object item : content) {
				if (item instanceof Node) {
					list.add((Node) item);
				}
			}
			return list;
		}

		/** The first child with this name and namespace, or null. */
		Node child(String childName, String childNs) {
			for (Node child : children()) {
				if (child.name.equals(childName) && child.ns.equals(childNs)) {
					return child;
				}
			}
			return null;
		}

		/** The text directly inside. */
		String text() {
			StringBuilder text = new StringBuilder();
			for (Object item : content) {
				if (item instanceof String) {
					text.append((String) item);
				}
			}
			return text.toString();
		}

		/** A copy with its own attributes and content list (children shared). */
		Node copy() {
			Node copy = new Node(name, ns);
			copy.attrs.putAll(attrs);
			copy.prefixes.putAll(prefixes);
			copy.content.addAll(content);
			return copy;
		}

		/** The element as it goes in a jabber:client stream. */
		String toXML() {
			StringBuilder out = new StringBuilder();
			write(out, CLIENT_NS);
			return out.toString();
		}

		private void write(StringBuilder out, String parentNs) {
			out.append('<').append(name);
			if (!ns.equals(parentNs)) {
				out.append(" xmlns=\"").append(escape(ns)).append('"');
			}
			for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
				out.append(" xmlns:").append(prefix.getKey()).append("=\"").append(escape(prefix.getValue())).append('"');
			}
			for (Map.Entry<String, String> attr : attrs.entrySet()) {
				out.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
			}
			if (content.isEmpty()) {
				out.append("/>");
				return;
			}
			out.append('>');
			for (Object item : content) {
				if (item instanceof Node) {
					((Node) item).write(out, ns);
				} else {
					out.append(escape((String) item));
				}
			}
			out.append("</").append(name).append('>');
		}

		/** Reads the element at the parser's start tag, ending on its end tag. */
		static Node read(XmlPullParser parser) throws Exception {
			Node node = new Node(parser.getName(), parser.getNamespace());
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				String prefix = parser.getAttributePrefix(i);
				String key = parser.getAttributeName(i);
				if (prefix != null && prefix.length() > 0) {
					key = prefix + ":" + key;
					if (!"xml".equals(prefix)) {
						node.prefixes.put(prefix, parser.getAttributeNamespace(i));
					}
				}
				node.attrs.put(key, parser.getAttributeValue(i));
			}
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					node.add(read(parser));
				} else if (event == XmlPullParser.TEXT) {
					node.text(parser.getText());
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					return node;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new IOException("stream ended inside <" + node.name + ">");
				}
			}
		}

		static String escape(String text) {
			StringBuilder out = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				case '&':
					out.append("&amp;");
					break;
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '"':
					out.append("&quot;");
					break;
				default:
					out.append(c);
				}
			}
			return out.toString();
		}
	}
}
