/*
 * Holds one goal's fields behind plain getters and setters that store and return values as given,
 * with no checks.
 */
package com.zennofen.abriiz.data;

public class Goal {

    private String type;
    private String date;
    /**
     * Boxed Integer, so it is null until set, and a caller unboxing it must check for null first.
     */
    private Integer percent_complete;
    private String mobile_status_message;
    /**
     * Point totals are kept as text, not numbers, so any comparison or arithmetic on them needs
     * parsing first.
     */
    private String total_points;
    private String target_points;
    private String reward;

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public Integer getPercent_complete() {
        return percent_complete;
    }

    public void setPercent_complete(Integer percent_complete) {
        this.percent_complete = percent_complete;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMobile_status_message() {
        return mobile_status_message;
    }

    public void setMobile_status_message(String mobile_status_message) {
        this.mobile_status_message = mobile_status_message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotal_points() {
        return total_points;
    }

    public void setTotal_points(String total_points) {
        this.total_points = total_points;
    }

    public String getTarget_points() {
        return target_points;
    }

    public void setTarget_points(String target_points) {
        this.target_points = target_points;
    }
}
