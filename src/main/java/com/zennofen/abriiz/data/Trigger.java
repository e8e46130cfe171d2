package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream maps this class to a "Trigger" element, and the field aliases below give the child
 * element names.
 */
@XStreamAlias("Trigger")
public class Trigger {
    @XStreamAlias("id")
    private Integer mId;
    @XStreamAlias("name")
    private String mName;
    @XStreamAlias("selected")
    private Boolean mSelected;
    @XStreamAlias("sortNumber")
    private Integer mSortNumber;

    /**
     * Defaults for a new trigger: no id yet (null), empty name, not selected, sort number 0.
     */
    public Trigger() {
        mId = null;
        mName = "";
        mSelected = false;
        mSortNumber = 0;
    }

    /**
     * Copies each field reference; String, Boolean and Integer are immutable, so the copy shares
     * no mutable state with from. from must not be null.
     */
    public Trigger(Trigger from) {
        mId = from.mId;
        mName = from.mName;
        mSelected = from.mSelected;
        mSortNumber = from.mSortNumber;
    }

    /**
     * Returns the ID of this trigger.
     * @return The ID of this trigger.
     */
    public Integer getId() {
        return mId;
    }

    /**
     * Sets the ID of this trigger.
     * @param id The ID of this trigger.
     */
    public void setId(Integer id) {
        mId = id;
    }

    /**
     * Returns the name of this trigger.
     * @return Name of this trigger
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of this trigger.
     * @param name Name of this trigger
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the state whether this trigger is selected or not
     * @return State whether this trigger is selected or not
     */
    public Boolean getSelected() {
        return mSelected;
    }

    /**
     * Sets the flag whether this trigger is selected or not
     * @param selected Flag whether this trigger is selected or not
     */
    public void setSelected(Boolean selected) {
        mSelected = selected;
    }

    /**
     * Returns the sort number of this trigger
     * @return Sort number of this trigger
     */
    public Integer getSortNumber() {
        return mSortNumber;
    }

    /**
     * Sets the sort number of this trigger.
     * @param sortNumber Sort number of this trigger.
     */
    public void setSortNumber(Integer sortNumber) {
        mSortNumber = sortNumber;
    }

    /**
     * Returns a string representatino of this trigger
     * @return A string representatino of this trigger
     */
    @Override
    public String toString() {
        // Unset boxed fields print as "null"; a default trigger gives "null -  - 0 - false".
        return getId() + " - " + getName() + " - " + getSortNumber()+ " - " + getSelected();
    }
}
