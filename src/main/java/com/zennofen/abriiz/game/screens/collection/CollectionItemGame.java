/*
 * Shows one chosen character on its own in a collection view. initializeGameContext first calls
 * initializeCharacter, which fills the inherited model, view and controller fields. It then wraps
 * those three in a CollectionItemWorld that has no game state. getGameScreen later hands that
 * world and the character key to a CollectionItemScreen.
 */
package com.zennofen.abriiz.game.screens.collection;

import android.app.Activity;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.core.AbriizGameBase;

public class CollectionItemGame extends AbriizGameBase {
	
	private String selectedCharacter;

	public CollectionItemGame(final Activity appContext, final String selectedCharacter) {
		super(appContext);
		
		this.selectedCharacter = selectedCharacter;
	}

	@Override
	protected void initializeGameContext(final Activity appContext) {

		// This must run before the world is built, because the world receives the model, view and
		// controller that this call sets.
		initializeCharacter();
		
		super.world = new CollectionItemWorld(
				null, 
				super.model, 
				super.controller, 
				super.view);
	}
	
	private void initializeCharacter() {
		super.model = CharactersFactory.getInstance().getCharacter(this.selectedCharacter);
		model.setInitialScale(model.getMaximumScale());

		super.view = new CharacterRenderer(model, 
				new Vector2(180.0F, 80.0F), null, null);
		view.setShowGift(true);

		super.controller = new CharacterController(model, view);
		controller.setBreathingScaleY(model.getMaximumScale());
		view.setController(controller);
		controller.setCharacterPosition(160.0F, 50.0F);

		controller.setCharacterState(CharacterController.CharacterState.Idle);
		controller.setCharacterIdleActivityState(CharacterController.AnimationActivityState.STARTED);
	}
	
	@Override
	protected Screen getGameScreen() {
		return new CollectionItemScreen(this, world, selectedCharacter);
	}
}
