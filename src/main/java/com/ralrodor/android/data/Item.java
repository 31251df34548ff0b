/*
 * A video entry that can travel between Android components as a Parcel. writeToParcel and the
 * private Parcel constructor handle the same eight fields in the same order, and CREATOR lets the
 * framework rebuild instances. getUniqueId derives a token from the AAMAppId string resource and
 * the item id.
 */
package com.ralrodor.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.Resources;

public class Item implements Parcelable {
	
	private String id;
	private String title;
	private String thumbUrl;
	private int credits;
	private String length;
	private String fullVideoUrl;
	private String description;
	private int rentHours;
	
	public Item() {
	}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Strings and ints are not
	 * tagged, so a swap would silently shift every later value.
	 */
	private Item(Parcel in) {
		id = in.readString();
		title = in.readString();
		thumbUrl = in.readString();
		credits = in.readInt();
		length = in.readString();
		fullVideoUrl = in.readString();
		description = in.readString();
		rentHours = in.readInt();
	}
	
	/**
	 * The item's token at the billing service, made as AppCommons.getUniqueAppToken makes the
	 * app's.
	 */
	public String getUniqueId() {
		// The hashed input is the app id, a hyphen and the item id, so two items of the same app
		// differ only in their id part. Resources must be initialized before this runs.
		return AppCommons.encryptMD5(Resources.instance().getString("AAMAppId") + "-" + id);
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public int getCredits() {
		return credits;
	}
	
	public void setCredits(int credits) {
		this.credits = credits;
	}
	
	public String getLength() {
		return length;
	}
	
	public void setLength(String length) {
		this.length = length;
	}
	
	public String getFullVideoUrl() {
		return fullVideoUrl;
	}
	
	public void setFullVideoUrl(String fullVideoUrl) {
		this.fullVideoUrl = fullVideoUrl;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getRentHours() {
		return rentHours;
	}
	
	public void setRentHours(int rentHours) {
		this.rentHours = rentHours;
	}
	
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(thumbUrl);
		out.writeInt(credits);
		out.writeString(length);
		out.writeString(fullVideoUrl);
		out.writeString(description);
		out.writeInt(rentHours);
	}
	
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}
		
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

}
