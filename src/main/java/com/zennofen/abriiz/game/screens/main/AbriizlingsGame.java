package com.zennofen.abriiz.game.screens.main;

import android.app.Activity;
import android.app.ProgressDialog;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.core.AbriizGameBase;
import com.zennofen.abriiz.game.core.GameEventsListener;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.data.GameStateSyncService;
import com.zennofen.abriiz.game.scenes.SceneFactory;
import com.zennofen.abriiz.game.simulation.AwardSchemeFactory;

/**
 * Creates the main screen and the model, view and controller for the current character.
 * When the game context is initialized, activity items are awarded or removed according to
 * the accumulated game points.
 */
public class AbriizlingsGame extends AbriizGameBase implements GameEventsListener, GameStateSyncService.GameStateSyncResponse {

	private GameState gameState;
	private PointsState pointsState;
	private ProgressDialog progress;
	
	public AbriizlingsGame(Activity appContext) {
		super(appContext);
	}
	
	/**
	 * Order matters: the states must be loaded before the character, the character before the
	 * world, and the world before items are awarded or removed through it.
	 */
	@Override
	protected void initializeGameContext(Activity appContext) {
		
		this.gameState = GameState.readFromFile(appContext);
		this.pointsState = PointsState.readFromFile(appContext);
		this.initializeCharacter();
		
		// the game state and all of its modules will provide data to the world model.
		this.world = new MainScreenWorld(
				this.gameState,
				this.model, 
				this.controller, 
				this.view); 
		
		//Calculate if difference in points between PointsState and GameState needs to be awarded or removed
		if(!gameState.isGameWinner()){
			Integer earnedActivityItems = 0;
			if(pointsState.getAccumulatedGamePoints() > 0){
				earnedActivityItems = pointsState.calculateEarnedActivityItems(appContext, gameState);
			} //If points have been removed
			else if(pointsState.getAccumulatedGamePoints() < 0 && !(gameState.getEarnedActivityIndex().compareTo(gameState.getActivityIndex()) == 0)
					){
				earnedActivityItems = pointsState.calculateRemovedActivityItems(appContext, gameState);					
			}
			// pointsState is saved only when some items were awarded or removed.
			if(earnedActivityItems > 0){
				this.awardActivityItems(earnedActivityItems);
				pointsState.saveToFile(this.appContext);
			} else if (earnedActivityItems < 0) {
				this.removeActivityItems(earnedActivityItems);
				pointsState.saveToFile(this.appContext);
			}
		}
	}

	private void initializeCharacter() {
		
		this.model = CharactersFactory.getInstance().getCharacter(this.gameState.getCurrentCharacterType());
        // A null character triggers one retry with a reset factory singleton.
        if(this.model == null) {
        	// retry with a fresh factory instance
        	CharactersFactory.setInstanceToNull(); // reset the singleton
        	this.model = CharactersFactory.getInstance().getCharacter(this.gameState.getCurrentCharacterType());
        }

        this.model.setInitialScale(this.gameState.getCharacterScale());

		this.view = new CharacterRenderer(this.model, new Vector2(180, 80), null, null);

		this.controller = new CharacterController(this.model, view);
		this.controller.setGameState(gameState);
		this.controller.setBreathingScaleY(this.gameState.getCharacterScale());

		this.view.setController(this.controller);
		this.controller.addGameEventsListener(this);

		// Idle animation starts only when the character holds no crate. Otherwise the controller's
		// state is left unchanged.
		if(!this.gameState.getCharacterHasCrate()){
			this.controller.setCharacterState(CharacterController.CharacterState.Idle);
			this.controller.setCharacterIdleActivityState(CharacterController.AnimationActivityState.STARTED);
		}

		if(this.gameState.getCharacterHasGift()){
			this.view.setShowGift(true);
		}
	}

	@Override
	public void pause(){
		super.pause();

		//save current gameState to file
		gameState.saveToFile(this.appContext);

		//clear up memory and resources
		AwardSchemeFactory.getInstance(this.gameState.getCharactersList(), this.gameState.getCharacterTypes()).resetAllCachedContent();
		SceneFactory.getInstance().resetAllCachedContent();

		GameState.syncToServer(this.appContext, false, null);
	}
	
	@Override
	protected Screen getGameScreen(){
		return new MainScreen(this, this.world);
	}
	
	@Override
	public void onFinishedCharacter(com.zennofen.abriiz.game.characters.Character character) {
		//display progress dialog
		this.appContext.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	if (AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
		            progress = ProgressDialog.show(appContext, null, appContext.getString(R.string.loadAbriizlings));
		    	else
		            progress = ProgressDialog.show(appContext, null, appContext.getString(R.string.loadCardlings));
		    }
		});
		
		//save current gameState to file and sync it to the server
		gameState.saveToFile(this.appContext);
		GameState.syncToServer(this.appContext, false, this);
	}
	
	@Override
	public void onGameStateSyncResponse(GameState gameState, boolean isOnline){
		//hide progress dialog
		this.appContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check stops a second response from dismissing the dialog twice.
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
				
		    	//go back to main screen
				((AbriizlingsActivity)appContext).startActivity(AbriizlingsActivity.class);
			}
		});
		
	}

	/* 
	 * Awards one activity item per count through MainScreenWorld.onCheatButtonClick().
	 */
	private void awardActivityItems(Integer numOfItems){
		// One world call per item; for example, 3 gives three calls. Zero or negative counts do
		// nothing.
		if(numOfItems > 0){
			for (int i=0; i<numOfItems; i++){
				((MainScreenWorld)world).onCheatButtonClick();
			}
		}
		else return;
	}

	/* 
	 * Removes one activity item per negative count through MainScreenWorld.onRemoveButtonClick().
	 */
	private void removeActivityItems(Integer numOfItems){
		// Counts down from 0. For example, -3 gives three removals, and zero or positive counts
		// give none.
		for (int i=0; i>numOfItems; i--){
			((MainScreenWorld)world).onRemoveButtonClick();
		}
	}

}
