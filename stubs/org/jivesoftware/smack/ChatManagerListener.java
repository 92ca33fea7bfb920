// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): told when a chat with a new peer starts.
package org.jivesoftware.smack;

public interface ChatManagerListener {

	/** createdLocally is false here: chats start with an incoming message. */
	void chatCreated(Chat chat, boolean createdLocally);
}
