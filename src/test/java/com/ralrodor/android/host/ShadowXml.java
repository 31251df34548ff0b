/*
 * Stands in for android.util.Xml.parse under Robolectric. The given stream goes to a
 * namespace-aware JDK SAX reader, which reports its events to the caller's ContentHandler.
 */
package com.ralrodor.android.host;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The host's part: Robolectric has no native expat behind Xml.parse, so the JDK's namespace-aware
 * SAX parser does that work.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			InputSource source = new InputSource(in);
			// Xml.Encoding constant names use underscores, so UTF_8 becomes "UTF-8" and ISO_8859_1
			// becomes "ISO-8859-1", the form InputSource expects.
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// Wrapped so the method keeps the same checked exceptions as Xml.parse.
			throw new SAXException(e);
		}
	}
}
