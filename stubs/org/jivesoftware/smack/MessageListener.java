// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): gets the messages of one chat.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {

	void processMessage(Chat chat, Message message);
}
