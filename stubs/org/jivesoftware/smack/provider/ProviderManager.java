// Own replacement of the smack 3 API for this app (written from the app's calls, not smack's code): the iq child parsers by element name and namespace.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smackx.provider.VCardProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the IQProvider for each (element, namespace). vcard-temp's is there from the start, so a
 * vCard answer parses whether or not a caller registers it again.
 */
public class ProviderManager {

	private static ProviderManager instance = null;

	private final Map<String, IQProvider> iqProviders = new ConcurrentHashMap<String, IQProvider>();

	private ProviderManager() {
		// Registered in code here; Smack 3 fills its providers from smack.providers resource files
		// on the classpath.
		addIQProvider("vCard", "vcard-temp", new VCardProvider());
	}

	public static synchronized ProviderManager getInstance() {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	public void addIQProvider(String elementName, String namespace, IQProvider provider) {
		iqProviders.put(key(elementName, namespace), provider);
	}

	/** The provider for this child element, or null. */
	public IQProvider getIQProvider(String elementName, String namespace) {
		return iqProviders.get(key(elementName, namespace));
	}

	private static String key(String elementName, String namespace) {
		return elementName + " " + namespace;
	}
}
