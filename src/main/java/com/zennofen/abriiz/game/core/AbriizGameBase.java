/*
 * Base libGDX game that, on create, shows a loading dialog for the chosen game on the Android UI
 * thread, loads shared assets, lets the subclass set up its context and supply a screen, then
 * dismisses the dialog. Each frame passes the delta time to the current screen and logs the frame
 * rate.
 */
package com.zennofen.abriiz.game.core;

import android.app.Activity;
import android.app.ProgressDialog;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.screens.Assets;

public abstract class AbriizGameBase extends Game {
	private boolean firstTimeCreate = true;	
	
	protected Activity appContext;
	private ProgressDialog progress;
	
	protected CharacterRenderer view;
	protected CharacterController controller;
	protected com.zennofen.abriiz.game.characters.Character model;
	
	private FPSLogger fps;
	
	protected WorldBase world;
	
	public AbriizGameBase(Activity app) {
		appContext = app;
	}
	
	@Override
	public void render() {		
		Screen screen = getScreen();		
		screen.render(Gdx.graphics.getDeltaTime());

		// fps is only created in create, which libGDX runs before any render.
		fps.log();
	}
	
	@Override
	public void create() {
		appContext.runOnUiThread(new Runnable() {
			public void run() {
				if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
					progress = ProgressDialog.show(appContext, null, appContext.getString(R.string.loadAbriizlings));
				else
					progress = ProgressDialog.show(appContext, null, appContext.getString(R.string.loadCardlings));
			}
		});
		
		// Assets load once per instance, even if create runs again.
		if(firstTimeCreate) {
			Assets.load();
			firstTimeCreate = false;
		}
		
		initializeGameContext(appContext);
		setScreen(getGameScreen());
		fps = new FPSLogger();
		// Posted after the show runnable, so it runs after it on the UI thread; the null check
		// covers a dialog that is already gone.
		appContext.runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
	
	//these are all Template methods that must be overriden by the subclass:
	protected abstract void initializeGameContext(Activity appContext);
	protected abstract Screen getGameScreen();
}
