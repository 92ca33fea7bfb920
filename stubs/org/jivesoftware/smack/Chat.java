// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): the one-to-one conversation with one peer (bare JID).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No sendMessage or getParticipant here, unlike smack's Chat.
 */
public class Chat {

	private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	Chat() {
	}

	public void addMessageListener(MessageListener listener) {
		listeners.add(listener);
	}

	void deliver(Message message) {
		for (MessageListener listener : listeners) {
			listener.processMessage(this, message);
		}
	}
}
