/*
 * Track entry with id, name, display name, whether it may be unchecked, and its checked state;
 * every field has a getter and a setter except display_name, which only has getDisplayName.
 */
package com.zennofen.abriiz.model;

public class Track {

	private int id;
	private boolean track_uncheckable;
	private String name;
	private String display_name;

	private boolean is_checked;
	
	public int getId() {
		return id;
	}
	public boolean isTrack_uncheckable() {
		return track_uncheckable;
	}
	public String getName() {
		return name;
	}
	public String getDisplayName() {
		return display_name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setTrack_uncheckable(boolean track_uncheckable) {
		this.track_uncheckable = track_uncheckable;
	}
	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_checked() {
		return is_checked;
	}
	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
	

}
