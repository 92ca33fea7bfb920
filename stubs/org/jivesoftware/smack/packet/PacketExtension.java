// Own replacement of the smack 3 API for this app (written from the app's calls and XMPP RFC 6120, not smack's code): an extension element inside a stanza.
package org.jivesoftware.smack.packet;

/**
 * A child element of a stanza beside the ones the stanza class knows itself.
 */
public interface PacketExtension {

	String getElementName();

	String getNamespace();

	/** The element as XML, with its xmlns. */
	String toXML();
}
