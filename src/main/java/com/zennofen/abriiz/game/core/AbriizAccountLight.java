package com.zennofen.abriiz.game.core;

import java.io.Serializable;

/**
 * The few account values the game screens need, passed between them as the "logon_user_info"
 * intent extra.
 */
public class AbriizAccountLight implements Serializable {
	private static final long serialVersionUID = 1L;

	private String patientId;
	private String userCode;
	private String userName;

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
