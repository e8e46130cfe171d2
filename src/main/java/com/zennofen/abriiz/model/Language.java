/*
 * Language entry with id, name and abbreviation; EN holds "en".
 */
package com.zennofen.abriiz.model;

public class Language {

	public static final String EN = "en";
	public int id;
	public String name;
	public String abbreviation;

}
