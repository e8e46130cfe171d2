package com.zennofen.abriiz.model;

import java.util.Date;

/**
 * A link kept for the patient, from the resources reply.
 */
public class Link {

	/**
	 * Defaults to "" because Resources cleans the comment without a null check.
	 */
	private String comment = "";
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
