package com.zennofen.abriiz.game.data;

import com.google.gson.annotations.Expose;

/**
 * A care partner the character can be shared with, as the server lists them. Only the Expose
 * fields come from the JSON; the checked flag is the user's choice on the share screen.
 */
public class CarePartnerInfo {
    @Expose private Integer id;
    @Expose private String name;

    private boolean checked;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void invertChecked() {
        checked = !checked;
    }
}
