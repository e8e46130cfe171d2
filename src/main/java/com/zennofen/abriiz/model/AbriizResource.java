package com.zennofen.abriiz.model;

import java.util.Date;

/**
 * A resource from the resources reply: the guide, an abriiz resource or an organization resource.
 * simple_type is one of the ResourceAdapaterModel TYPE_* values.
 */
public class AbriizResource {

	private String title;
	private String url;
	private String simple_type;
	private int language_id;
	private Date created_at;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSimple_type() {
		return simple_type;
	}

	public int getLanguage_id() {
		return language_id;
	}

	public Date getCreated_at() {
		return created_at;
	}
}
