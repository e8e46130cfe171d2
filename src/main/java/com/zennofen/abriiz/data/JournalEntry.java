package com.zennofen.abriiz.data;

import java.io.Serializable;

/**
 * One journal entry as the journals list returns it. It travels between Journals, JournalInfo and
 * JournalAddEdit in the "JournalEntry" extra.
 */
public class JournalEntry implements Serializable {

	private static final long serialVersionUID = -6215318411702329417L;

	/**
	 * Both fields default to "", so an empty entry can be shown without null checks.
	 */
	private String id = "";
	private String comment = "";

	public String getId() {
		return id;
	}

	public String getComment() {
		return comment;
	}
}
