/*
 * Base for the OpenGL game activities. Like the plain activity base, it applies the account's
 * theme, reads the logged-on account from the intent and restarts Abriiz after any pause. It also
 * starts a libGDX game from the subclass and places its view, with the subclass's control buttons,
 * inside a subclass layout. Its empty cheat-button handlers let any subclass host CheatBarHeader.
 */
package com.zennofen.abriiz.game.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.ThemeType;

import java.util.HashMap;

public abstract class OpenGLActivityBase extends AndroidApplication implements AbriizAccountInfoProviderInterface, CheatBarHeader.OnCheatButtonClickListener {
	
	protected Activity context;
	protected AbriizAccountLight abriizAccountInfo;
	
	private Boolean wasPaused;
	private ActivityStarter  activityStarter;
	
	@Override
	protected void initializeCustomUI(View view) {
		// Wraps the game view in a full-size RelativeLayout so the subclass can add control
		// buttons over it before it is inserted into the subclass layout.
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(view, layoutParams);
		
		initializeControlButtons(relativeLayout);
		
        // The subclass layout must contain a ViewGroup with id gameParentLayout, or the cast or
        // addView below fails.
        setContentView(getLayoutResourceId());
        
        View parentLayout = findViewById(R.id.gameParentLayout);
        ((ViewGroup) parentLayout).addView(relativeLayout, layoutParams);
	}
	
	protected abstract Integer getLayoutResourceId();
	
	protected abstract void initializeControlButtons(View view);

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		Patient patient = Patient.readFromFile(this);
    	AbriizAccount account = new AbriizAccount(patient.getContext());
    	ThemeType themeType = ThemeType.fromCondition(account.getCondition());
    	// The theme is applied before super.onCreate so it takes effect on the views created
    	// afterwards.
    	if (themeType != null) {
    		this.setTheme(themeType.getStyleId());
    	}
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useWakelock = false;
		cfg.useGL20 = true;
		context = this;
		abriizAccountInfo = (AbriizAccountLight)getIntent().getSerializableExtra("logon_user_info");
		activityStarter = new ActivityStarter(context, abriizAccountInfo);
		// context, the account info and the starter are assigned first, so getGameInstance can
		// already use them.
		initialize(getGameInstance(), cfg);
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
		// Runs only after a pause; the first resume after onCreate stays here.
		if (wasPaused == true) {
			
			startActivity(Abriiz.class);
			context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean bRet = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Unlike the plain activity base, no extras are passed to the return target.
	        startActivity(getActivityToReturnClass());
	        context.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	        bRet = false;
	    } else {
	        bRet = super.onKeyDown(keyCode, event);
	    }

	    return bRet;
	}
	
	protected abstract ApplicationListener getGameInstance();
	
	protected abstract Class<?> getActivityToReturnClass();

	@Override
	public AbriizAccountLight getAbriizAccountInfo() {
		return abriizAccountInfo;
	}

	@Override
	public void onCheatButtonClick() {
		//Nothing here, override in concrete sub-class if needed
	}
	
	@Override
	public void onRemoveButtonClick() {
		//Nothing here, override in concrete sub-class if needed
	}
	
	public void startActivity(Class<?> targetActivityClass) {
		activityStarter.startActivity(targetActivityClass);	
	}
	
	public void startActivity(Class<?> targetActivityClass, HashMap<String, String> intentExtras) {		
		activityStarter.startActivity(targetActivityClass, intentExtras);
	}
}
