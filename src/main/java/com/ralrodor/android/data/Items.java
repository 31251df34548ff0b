/*
 * A fetched list of items with a timestamp and an error code. A new instance starts with an empty
 * list, dated at construction, with Network.ERROR_NONE.
 */
package com.ralrodor.android.data;

import com.ralrodor.android.common.Network;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Items {
	
	private List<Item> items = new ArrayList<Item>();
	private Date retrieved = new Date();
	private int error = Network.ERROR_NONE;
	
	public List<Item> getItems() {
		return items;
	}
	
	public void setItems(List<Item> items) {
		this.items = items;
	}
	
	public Date getRetrieved() {
		return retrieved;
	}
	
	public void setRetrieved(Date retrieved) {
		this.retrieved = retrieved;
	}
	
	public int getError() {
		return error;
	}
	
	public void setError(int error) {
		this.error = error;
	}

}
