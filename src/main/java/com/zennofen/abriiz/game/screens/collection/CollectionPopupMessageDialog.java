package com.zennofen.abriiz.game.screens.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with a title and one OK button. Without a listener, OK just closes it.
 */
public class CollectionPopupMessageDialog {
	private Activity activity;
	private DialogInterface.OnClickListener listener;

	public CollectionPopupMessageDialog(Activity activity) {
		this(activity, null);
	}

	public CollectionPopupMessageDialog(Activity activity, DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showDialogWithMessage(String title, String message) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.show();
	}
}
