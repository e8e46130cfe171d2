/*
 * Reference-counted single progress dialog shared across callers. The first show creates and
 * displays it, later shows only add to the count, and close dismisses it when the count returns to
 * zero. Every show must be matched by exactly one close.
 */
package com.zennofen.abriiz.lib;

import android.app.ProgressDialog;
import android.content.Context;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;

public class ProgressDialogManager {

    static ProgressDialog progressDialog;
    static int count = 0;

    public synchronized static void show(Context context){
        if(count ==0){
            // The first caller's context owns the dialog, while the message text is always read
            // from the application context.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(AbriizApplication.getAppContext().getResources().getString(R.string.dialog_wating));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        count++;
    }

    public static synchronized void close(){
        count--;
        if(count==0 && progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
