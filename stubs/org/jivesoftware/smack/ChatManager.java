// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): sorts incoming chat/normal/error messages into one Chat per peer.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Made by XMPPConnection.getChatManager(); from then on every incoming message that is not
 * groupchat or headline goes to the Chat of its sender's bare JID. A sender without a Chat yet gets
 * a new one, and the chat listeners hear of it before the message is handed to it.
 */
public class ChatManager {

	private final List<ChatManagerListener> chatListeners = new CopyOnWriteArrayList<ChatManagerListener>();
	private final Map<String, Chat> chats = new HashMap<String, Chat>();

	ChatManager(XMPPConnection connection) {
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				deliver((Message) packet);
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				if (!(packet instanceof Message)) {
					return false;
				}
				Message.Type type = ((Message) packet).getType();
				return type != Message.Type.groupchat && type != Message.Type.headline;
			}
		});
	}

	public void addChatListener(ChatManagerListener listener) {
		chatListeners.add(listener);
	}

	/**
	 * Keys chats only by the lowercased bare JID, and there is no createChat; smack 3 first
	 * matches the message's thread ID.
	 */
	private void deliver(Message message) {
		String peer = message.getFrom() == null ? "" : message.getFrom();
		int slash = peer.indexOf('/');
		if (slash >= 0) {
			peer = peer.substring(0, slash);
		}
		peer = peer.toLowerCase();
		Chat chat;
		boolean created = false;
		synchronized (chats) {
			chat = chats.get(peer);
			if (chat == null) {
				chat = new Chat();
				chats.put(peer, chat);
				created = true;
			}
		}
		if (created) {
			for (ChatManagerListener listener : chatListeners) {
				listener.chatCreated(chat, false);
			}
		}
		chat.deliver(message);
	}
}
