/*
 * XStream-mapped selectable condition made of an id, a name and a selected flag.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "Condition")
public class Condition implements Cloneable {
	@XStreamAlias(value = "Id")
	private String mId;
	
	@XStreamAlias(value = "Name")
	private String mName;
	
	@XStreamAlias(value = "Selected")
	private Boolean mSelected;
	
	/**
	 * The defaults are "", "" and false, so a new instance holds no nulls.
	 */
	public Condition() {
		mId = "";
		mName = "";
		mSelected = false;
	}
	
	/**
	 * Copies the three references from condition. Strings and Boolean are immutable, so the copy
	 * is independent, but passing null throws NullPointerException.
	 */
	public Condition(Condition condition) {
		mId = condition.mId;
		mName = condition.mName;
		mSelected = condition.mSelected;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * @return <code>Boolean</code> the mSelected
	 */
	public Boolean getSelected() {
		return mSelected;
	}

	public void setSelected(Boolean mSelected) {
		this.mSelected = mSelected;
	}
}
