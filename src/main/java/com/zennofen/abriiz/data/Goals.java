/*
 * Groups goals into missed, current and completed lists; getters return the stored list itself and
 * setters keep the caller's list, so changes made through either side are shared.
 */
package com.zennofen.abriiz.data;

import java.util.ArrayList;

public class Goals {

    /**
     * Each list is null until its setter is called.
     */
    private ArrayList<Goal> missed;
    private ArrayList<Goal> current;
    private ArrayList<Goal> completed;

    public ArrayList<Goal> getMissed() {
        return missed;
    }

    public void setMissed(ArrayList<Goal> missed) {
        this.missed = missed;
    }

    public ArrayList<Goal> getCurrent() {
        return current;
    }

    public void setCurrent(ArrayList<Goal> current) {
        this.current = current;
    }

    public ArrayList<Goal> getCompleted() {
        return completed;
    }

    public void setCompleted(ArrayList<Goal> completed) {
        this.completed = completed;
    }
}
