package com.zennofen.abriiz.data;

import java.io.Serializable;

/**
 * One care-partner invitation as the invitations list returns it. SharingEdit gets it in the
 * "ShareInfoInvitations" extra.
 */
public class ShareInfoInvitations implements Serializable {

	private static final long serialVersionUID = 7940351267311652806L;

	/**
	 * The access levels an invitation can give.
	 */
	public static final int ACCESS_LEVEL_VIEW = 1;
	public static final int ACCESS_LEVEL_FULL = 2;

	/**
	 * String fields default to "", so an empty invitation can be shown. state is one of
	 * "pending", "accepted", "duplicate" or "removed".
	 */
	private String id = "";
	private String recipient = "";
	private String state = "";
	private Integer access_level;

	public String getId() {
		return id;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getState() {
		return state;
	}

	public Integer getAccessLevel() {
		return access_level;
	}

	/**
	 * Text for an access level; an unknown or missing level gives "".
	 */
	public static String getAccessLevelText(Integer accessLevel) {
		if (accessLevel == null) {
			return "";
		}
		switch (accessLevel) {
		case ACCESS_LEVEL_VIEW:
			return "View only";
		case ACCESS_LEVEL_FULL:
			return "Full access";
		default:
			return "";
		}
	}
}
