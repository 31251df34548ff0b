/*
 * Collects four text values from a SAX parse: each element's character data is buffered from its
 * start tag, trimmed at its end tag and stored when the element's local name matches one of four
 * names, ignoring case. A getter returns null for a name never seen, and a later matching element
 * overwrites an earlier one.
 */
package com.ralrodor.android.common;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the mobile/getApplicationInformation document: the ad service, its app id, and the
 * remote build with its download URI.
 */
public class AppInfoXmlParser extends DefaultHandler {
	
	private String adServiceName = null;
	private String adServiceAppId = null;
	private String appBuild = null;
	private String appUri = null;
	private StringBuffer text = null;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A new buffer at each start tag drops a parent's text that comes before a child. Because
		// endElement then sets the buffer to null, only the innermost element's text is kept.
		text = new StringBuffer();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text == null) {
			return;
		}
		String value = text.toString().trim();
		if (localName.equalsIgnoreCase("adServiceName")) {
			adServiceName = value;
		} else if (localName.equalsIgnoreCase("adServiceAppId")) {
			adServiceAppId = value;
		} else if (localName.equalsIgnoreCase("appBuild")) {
			appBuild = value;
		} else if (localName.equalsIgnoreCase("appUri")) {
			appUri = value;
		}
		text = null;
	}
	
	public String getAdServiceName() {
		return adServiceName;
	}
	
	public String getAdServiceAppId() {
		return adServiceAppId;
	}
	
	public String getAppBuild() {
		return appBuild;
	}
	
	public String getAppUri() {
		return appUri;
	}

}
