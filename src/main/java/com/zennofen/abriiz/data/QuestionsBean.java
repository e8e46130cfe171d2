package com.zennofen.abriiz.data;

/**
 * One demographic question of a group code, filled field by field from the group-code reply.
 * Every value is kept as the string the reply holds, "required" included ("true" or "false").
 */
public class QuestionsBean {

	private String code_id;
	private String created_at;
	private String help_text;
	private String id;
	private String include;
	private String label;
	private String max_characters;
	private String required;
	private String sort_order;
	private String updated_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHelp_text() {
		return help_text;
	}

	public void setHelp_text(String help_text) {
		this.help_text = help_text;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public void setCode_id(String code_id) {
		this.code_id = code_id;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setInclude(String include) {
		this.include = include;
	}

	public void setMax_characters(String max_characters) {
		this.max_characters = max_characters;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
