package com.zennofen.abriiz.model;

/**
 * One row of SimpleCheckBoxAdapter. The id is kept as a string; rows start enabled.
 */
public class CheckBoxModel {

	private String id;
	private String text;
	private boolean checked;
	private boolean enabled = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
