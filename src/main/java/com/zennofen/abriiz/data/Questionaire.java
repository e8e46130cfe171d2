/*
 * Holds a questionnaire's link and notification time as XML-mapped strings; with no setters,
 * values arrive only through deserialization.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Questionaire")
public class Questionaire {
    @XStreamAlias("Link")
    private String mLink;

    @XStreamAlias("TimeToNotify")
    private String mTimeToNotify;

    public String getLink() {
        return mLink;
    };

    public String getTimeToNotify() {
        return mTimeToNotify;
    };
}
