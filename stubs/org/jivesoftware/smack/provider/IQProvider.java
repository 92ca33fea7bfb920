// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): turns the child element of an incoming iq into an IQ object.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public interface IQProvider {

	/**
	 * Called with the parser on the child's start tag; returns with it on the child's end tag.
	 * The iq's id, to, from and type are set afterwards by the caller.
	 */
	IQ parseIQ(XmlPullParser parser) throws Exception;
}
