/*
 * Holds one prescription's id, name, sort number, and its doses keyed by dose id, with XStream
 * aliases fixing the XML names. The copy constructor duplicates each Dose through Dose's own copy
 * constructor into a fresh DoseMap, so the copy's doses can be changed without affecting the
 * source.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Prescription")
public class Prescription {
    @XStreamAlias("PrescriptionId")
    private Integer mId;

    @XStreamAlias("PrescriptionName")
    private String mName;

    @XStreamAlias("Doses")
    private DoseMap mDoses;

    @XStreamAlias("sortNumber")
    private Integer mSortNumber;

    public Prescription() {
        // A new prescription has no id until one is set, and PrescriptionMap keys entries by this
        // id.
        this.mId = null;
        this.mName = "";
        this.mDoses = new DoseMap();
        this.mSortNumber = 0;
    }

    public Prescription(Prescription rx) {
        this.mId = rx.mId;
        this.mName = rx.mName;
        this.mSortNumber = rx.mSortNumber;
        this.mDoses = new DoseMap();
        for (Integer id : rx.mDoses.keySet()) {
            Dose dose = new Dose(rx.mDoses.get(id));
            this.mDoses.put(dose);
        }
    }

    public Integer getPrescriptionId() {
        return mId;
    }

    public void setPrescriptionId(Integer prescriptionId) {
        this.mId = prescriptionId;
    }

    public String getPrescriptionName() {
        return mName;
    }

    public void setPrescriptionName(String prescriptionName) {
        this.mName = prescriptionName;
    }

    public Integer getmSortNumber() {
        return mSortNumber;
    }

    public void setmSortNumber(Integer mSortNumber) {
        this.mSortNumber = mSortNumber;
    }

    public DoseMap getDoses() {
        return mDoses;
    }
}
