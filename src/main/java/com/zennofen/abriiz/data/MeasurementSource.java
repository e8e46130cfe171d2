/*
 * Holds a measurement source's name, last-sync value and id as plain strings. XStream aliases map
 * the class to a "source" element and each field to a child element of the same name, and a fixed
 * serialVersionUID keeps Java serialization stable.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Represents the data measurements from an outside media source
 * 
 *
 */
@XStreamAlias("source")
public class MeasurementSource implements Serializable
{
	private static final long serialVersionUID = 3L;

	@XStreamAlias("name")
	private String name;

	@XStreamAlias("lastsync")
	private String lastSync;
	
	@XStreamAlias("id")
	private String id;
	
	public MeasurementSource() {
		
	}

	public String getName() {
		return name;
	}

	public String getLastSync() {
		return lastSync;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setLastSync(String lastSync) {
		this.lastSync = lastSync;
	}
}
