/*
 * Pulls a text value out of an XMPP message given as an XML string. The string is parsed with
 * dom4j, then the code takes the named child of the root and that child's "text" child and returns
 * its text.
 */
package com.cysabex.chatdialogue.tools;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

public class XmppElementUtil {

    /**
     * Returns "" when either child is absent or parsing fails. Example:
     * <message><body><text>hi</text></body></message> with "body" gives "hi".
     */
    public static String getMessageElementVlaue(String messageXML, String elementName) {
        Document messageDocument;
        String value;
        try {
            messageDocument = parseText(messageXML);
            Element el = messageDocument.getRootElement().element(elementName);
            if (el == null) {
                return "";
            }
            el = el.element("text");
            if (el != null) {
                value = el.getText();
            } else {
                return "";
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            return "";
        }
        return value;
    }

    private static Document parseText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        // Every external entity or DTD resolves to empty input, so none is fetched while parsing.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader.read(new InputSource(new StringReader(text)));
    }
}
