package com.zennofen.abriiz;

import android.os.Bundle;
import android.view.View;

import com.zennofen.abriiz.ui.Help;
import com.zennofen.abriiz.ui.Resources;

/**
 * The settings hub reached from the home screen's info button. Each row opens its screen in
 * place of this one; those screens start Settings again when their back button is pressed.
 * The header's back button returns home.
 */
public class Settings extends AbriizActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setCurrentActivity(this);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	// The row handlers below are set with android:onClick in activity_settings.

	public void iButtonAboutClicked(View v) {
		Goto(About.class, null);
	}

	public void iButtonPointsClicked(View v) {
		Goto(PointsSettings.class, null);
	}

	public void iButtonSharingClicked(View v) {
		Goto(SharingSettings.class, null);
	}

	public void iButtonResourcesClicked(View v) {
		Goto(Resources.class, null);
	}

	public void iButtonHelpClicked(View v) {
		Goto(Help.class, null);
	}
}
