/*
 * Base for this app's non-OpenGL activities. It applies the theme for the account's condition,
 * reads the logged-on account from the launching intent and routes navigation through an
 * ActivityStarter. Returning from any pause restarts the Abriiz activity, and the back key goes to
 * the screen and extras the subclass names.
 */
package com.zennofen.abriiz.game.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.ThemeType;

import java.util.HashMap;

public abstract class AndroidActivityBase extends FragmentActivity implements AbriizAccountInfoProviderInterface
{
	protected Activity context;
	protected AbriizAccountLight abriizAccountInfo;
	
	private Boolean wasPaused;
	private ActivityStarter ativityStarter;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {    
		Patient patient = Patient.readFromFile(this);
    	AbriizAccount account = new AbriizAccount(patient.getContext());
    	ThemeType themeType = ThemeType.fromCondition(account.getCondition());
    	// The theme is set before super.onCreate so the activity's views are created with it; a
    	// null theme keeps the default.
    	if (themeType != null) {
    		this.setTheme(themeType.getStyleId());
    	}
		super.onCreate(savedInstanceState);
		context = this;
		// Comes from the "logon_user_info" extra; if that extra is absent, this stays null and is
		// handed on as null to the starter and to fragments.
		abriizAccountInfo = (AbriizAccountLight)getIntent().getSerializableExtra("logon_user_info");
		ativityStarter = new ActivityStarter(context, abriizAccountInfo);
		wasPaused = false;
    }
	
	@Override
    protected void onPause() {
            super.onPause();
            wasPaused = true;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// wasPaused is false after onCreate, so the first resume stays here; any later resume
		// after onPause jumps to Abriiz.
		if (wasPaused == true) {
			
			startActivity(Abriiz.class);
			context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean bRet = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        startActivity(getActivityToReturnClass(), getActivityToReturnParameters());
	        context.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	        // The back key event is not passed to super.
	        bRet = false;
	    } else {
	        bRet = super.onKeyDown(keyCode, event);
	    }

	    return bRet;
	}

	protected abstract Class<?> getActivityToReturnClass();
	
	protected abstract HashMap<String, String> getActivityToReturnParameters();

	@Override
	public AbriizAccountLight getAbriizAccountInfo() {
		return abriizAccountInfo;
	}

	public void startActivity(Class<?> targetActivityClass) {
		ativityStarter.startActivity(targetActivityClass);	
	}
	
	public void startActivity(Class<?> targetActivityClass, HashMap<String, String> intentExtras) {		
		ativityStarter.startActivity(targetActivityClass, intentExtras);
	}
}
