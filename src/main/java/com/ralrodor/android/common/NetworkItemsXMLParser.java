/*
 * SAX handler that builds one Item per set element, but only once a content element has been seen;
 * elements before it are ignored. Text of id, time, thumbnail and title children is gathered into
 * buffers. At the end of each set, those buffers fill the item, which is appended to the list read
 * through getItems.
 */
package com.ralrodor.android.common;

import android.util.Log;

import com.ralrodor.android.data.Item;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NetworkItemsXMLParser extends DefaultHandler {
	private List<Item> items = new ArrayList<Item>();
	private Item item = null;
	private String currentElement;
	private StringBuffer id;
	private StringBuffer title;
	private StringBuffer thumbnail;
	private StringBuffer time;
	/**
	 * Stays true once set, for the rest of the document.
	 */
	private boolean validResponse = false;
	
	private static final String VIDEO_ACCESS_URL = "http://media.example/webmastercentral/accesstoxmlmobile.php?vid="; 
	private static final String CONTENT = "content";
	private static final String SET = "set";
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Tracks the last started element, so text between a closing tag and the next start tag
		// joins that element's buffer; trim later removes it.
		currentElement = localName;
		
		if (localName.equalsIgnoreCase(CONTENT)) {
			validResponse = true;
		} else {
			if (validResponse) {
				
				if (localName.equalsIgnoreCase(SET))
				{
					item = new Item();
				} else {
					if (currentElement.equalsIgnoreCase("id")) {
						id = new StringBuffer();
					} else if (currentElement.equalsIgnoreCase("time")) {
						time = new StringBuffer();
					} else if (currentElement.equalsIgnoreCase("thumbnail")) {
						thumbnail = new StringBuffer();
					} else if (currentElement.equalsIgnoreCase("title")) {
						title = new StringBuffer();
					}
				}
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (validResponse) {
			if (currentElement.equalsIgnoreCase("id")) {
				if (id != null) {
					id.append(ch, start, length);
				}
			} else if (currentElement.equalsIgnoreCase("time")) {
				if (time != null) {
					time.append(ch, start, length);
				}
			} else if (currentElement.equalsIgnoreCase("thumbnail")) {
				if (thumbnail != null) {
					thumbnail.append(ch, start, length);
				}
			} else if (currentElement.equalsIgnoreCase("title")) {
				if (title != null) {
					title.append(ch, start, length);
				}
			}
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
		if (item != null && validResponse) {
			if (localName.equalsIgnoreCase(SET)) {
				if (id != null) {
					item.setId(id.toString().trim());
					// Example: an id text of " 42 " trims to "42", and the video URL becomes
					// VIDEO_ACCESS_URL followed by 42.
					item.setFullVideoUrl(VIDEO_ACCESS_URL + item.getId());
					// Each buffer is cleared after use, so a set lacking a child leaves that field
					// unset instead of reusing the previous set's value.
					id = null;
				}
				if (title != null) {
					item.setTitle(title.toString().trim());
					title = null;
				}
				if (time != null) {
					item.setLength(time.toString().trim());
					time = null;
				}
				
				if (thumbnail  != null) {
					item.setThumbUrl(thumbnail.toString().trim());
					thumbnail = null;
				}
				
				
				// Every set item gets no description, 24 rent hours and 50 credits.
				item.setDescription(null);
				item.setRentHours(24);
				item.setCredits(50);
				
				Log.d("QXPHOTOAPP: ITMPARSE", item.getTitle() + " / " + item.getLength());
				
				items.add(item);
			}
		}
	}
	
	public List<Item> getItems() {
		return items;
	}

}
