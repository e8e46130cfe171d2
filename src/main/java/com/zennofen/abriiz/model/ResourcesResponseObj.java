/*
 * Response with status or error, organization name, a note and its update time, the guide, Abriiz
 * and organization resources, patient documents and links, and languages.
 */
package com.zennofen.abriiz.model;

import java.util.ArrayList;
import java.util.Date;

public class ResourcesResponseObj {
	public String status;
	public String error_code;
	public String error;
	public String organization_name;
	public String note;
	public Date note_updated;
	public AbriizResource abriiz_guide;
	public ArrayList<AbriizResource> abriiz_resources;
	public ArrayList<AbriizResource> organization_resources;
	public ArrayList<Document> patient_documents;
	public ArrayList<Link> patient_links;
	public ArrayList<Language> languages;
}
