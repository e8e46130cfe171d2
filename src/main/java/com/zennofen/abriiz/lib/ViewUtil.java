package com.zennofen.abriiz.lib;

import android.view.View;

/**
 * Hands out view ids for views built at run time, which never clash with the layouts' ids.
 */
public class ViewUtil {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
