/*
 * Holds a question id and its answer text, both starting as "" rather than null.
 */
package com.zennofen.abriiz.data;

public class AnswersBean {
	
	private String question_id = "";

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String q_id) {
		this.question_id = q_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private String text = "";

}
