/*
 * SAX handler that turns each category element into a Category, taking its id from an id child and
 * its name from a display child; the list grows in document order and is read through
 * getCategories after parsing.
 */
package com.ralrodor.android.common;

import android.util.Log;

import com.ralrodor.android.data.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class NetworkCategoriesXMLParser extends DefaultHandler {
	private List<Category> categories = new ArrayList<Category>();
	private Category category = null;
	/**
	 * Holds the most recently started element, not the innermost open one, so text after a closing
	 * tag is still appended to that element's buffer.
	 */
	private String currentElement;
	private StringBuffer id;
	private StringBuffer title;
	
	@Override 
	public void startElement(String uri, String localName, java.lang.String name, Attributes attributes) 
	{
		currentElement = localName;

		if (localName.equalsIgnoreCase("category"))
		{ 
			category = new Category();
		}
		else
		{
			if (category != null) 
			{ 
				if (localName.equalsIgnoreCase("id")) 
				{
					id = new StringBuffer();
				}
				else if(localName.equalsIgnoreCase("display"))
				{
					title = new StringBuffer();
				}
			} 
		}
	}

	@Override 
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		if(currentElement.equalsIgnoreCase("id"))
		{
			if (id != null) 
			{
				id.append(ch, start, length);
			}
		}
		
		if(currentElement.equalsIgnoreCase("display")) 
		{ 
			if (title != null) 
			{
				title.append(ch, start, length); 
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException 
	{
		if (category  != null && localName.equalsIgnoreCase("category"))
		{
			// trim strips that trailing whitespace; both buffers are read here, so each category
			// needs id and display children.
			category.setId(id.toString().trim());
			category.setName(title.toString().trim());
			// Image is always set to an empty string.
			category.setImage("");
			
			Log.d("QXPHOTOAPP: CATPARSE", category.getName() + " / " + category.getImage());
			categories.add(category);
		}
	}
	
	public List<Category> getCategories()
	{
		return categories;
	}
}
