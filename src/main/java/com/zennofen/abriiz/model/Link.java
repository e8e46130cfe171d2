package com.zennofen.abriiz.model;

import java.util.Date;

/**
 * A link kept for the patient, from the resources reply.
 */
public class Link {

	private String comment;
	private String url;
	private Date created_at;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public Date getCreated_at() {
		return created_at;
	}
}
