package com.zennofen.abriiz.game.core;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts game screens from an activity, always passing the account on as "logon_user_info" so
 * the next screen has it too.
 */
public class ActivityStarter {
	private Activity activity;
	private AbriizAccountLight abriizAccountInfo;

	public ActivityStarter(Activity activity, AbriizAccountLight abriizAccountInfo) {
		this.activity = activity;
		this.abriizAccountInfo = abriizAccountInfo;
	}

	public void startActivity(Class<?> targetActivityClass) {
		startActivity(targetActivityClass, new HashMap<String, String>());
	}

	/**
	 * Each map entry becomes a String extra of the started intent; a null map adds none.
	 */
	public void startActivity(Class<?> targetActivityClass, HashMap<String, String> intentExtras) {
		Intent intent = new Intent(activity, targetActivityClass);
		intent.putExtra("logon_user_info", abriizAccountInfo);
		if (intentExtras != null) {
			for (Map.Entry<String, String> extra : intentExtras.entrySet()) {
				intent.putExtra(extra.getKey(), extra.getValue());
			}
		}
		activity.startActivity(intent);
	}
}
