/*
 * XStream-mapped holder for readings, written as one Reading element per list entry; a new
 * instance starts with three empty strings.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("PeakFlowMeter")
public class PeakFlowMeter extends Object
{

    @XStreamImplicit(itemFieldName="Reading")
    private ArrayList<String> readings = new ArrayList<String>();

    public PeakFlowMeter(){
        readings.add("");
        readings.add("");
        readings.add("");
    }

    /**
     * Returns the live list, so edits change what is serialized.
     */
    public List<String> getReadings(){
        return readings;
    }


}
