package com.zennofen.abriiz.model;

import java.util.Date;

/**
 * A document attached to the patient, from the resources reply.
 */
public class Document {

	private String comment;
	private String attachment_file_name;
	private String url;
	private Date created_at;

	public String getComment() {
		return comment;
	}

	public String getAttachment_file_name() {
		return attachment_file_name;
	}

	public String getUrl() {
		return url;
	}

	public Date getCreated_at() {
		return created_at;
	}
}
