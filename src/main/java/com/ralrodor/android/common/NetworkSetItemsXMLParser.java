/*
 * SAX handler that builds one Item per content element from its attributes alone, ignoring element
 * text, and adds it to the list when that element ends.
 */
package com.ralrodor.android.common;

import android.util.Log;

import com.ralrodor.android.data.Item;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse item set XML and fill loaded data in items storage
 *
 */
public class NetworkSetItemsXMLParser extends DefaultHandler {
	
	private List<Item> items = new ArrayList<Item>();
	private Item item = null;
	
	private static final String BASE_URL = "http://media.example";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
		if(localName.equalsIgnoreCase("content")){
			item = new Item();
			item.setId(attributes.getValue("id"));
			
			String thumbUrl = attributes.getValue("thumbnail");
			// Attribute paths are appended to BASE_URL as given, so "/t/1.jpg" becomes BASE_URL +
			// "/t/1.jpg".
			item.setThumbUrl(BASE_URL + thumbUrl);
			
			String videoUrl = attributes.getValue("videoMedia");
			item.setFullVideoUrl(BASE_URL + videoUrl);
			
			item.setTitle(attributes.getValue("title"));
			item.setDescription(null);
			item.setLength(null);
			// Set items carry no length or description, and zero rent hours and credits.
			item.setRentHours(0);
			item.setCredits(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		super.endElement(uri, localName, qName);
		if (item != null && localName.equalsIgnoreCase("content")) {
			
			Log.d("QXPHOTOAPP: ITMPARSE", item.getTitle() + " / " + item.getId());
			items.add(item);
		}
	}
	
	/**
	 * 
	 * @return Loaded items
	 */
	public List<Item> getItems() {
		return items;
	}
	

}
