/*
 * Plain holder for a category's id, display name, image string and localSet flag. NetworkTest
 * shows id and name filled from full_category.xml, with the id trimmed.
 */
package com.ralrodor.android.data;

public class Category {
	
	private String id;
	private String name;
	private String image;
	private boolean localSet;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public boolean isLocalSet() {
		return localSet;
	}
	
	public void setLocalSet(boolean localSet) {
		this.localSet = localSet;
	}

}
