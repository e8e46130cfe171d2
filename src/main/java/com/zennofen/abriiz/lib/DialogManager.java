package com.zennofen.abriiz.lib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a plain message to the user with a single OK button, for example when the phone is offline.
 */
public class DialogManager {

    public static void show(Context context, String message){
        new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
