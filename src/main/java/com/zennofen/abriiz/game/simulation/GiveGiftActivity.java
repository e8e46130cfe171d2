/*
 * Defines the gift activity on top of ActivityItemBase. The tube-move animation runs only while
 * the controller's give-gift state is STARTED. When the move ends, that state is set to FINISHED,
 * the emitter effect starts and the renderer is told to show the gift. Halfway through the
 * character effect the character enters the GiveGift state.
 */
package com.zennofen.abriiz.game.simulation;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.Character;
import com.zennofen.abriiz.game.characters.CharacterController;

public class GiveGiftActivity extends ActivityItemBase {

	public GiveGiftActivity(Character character) {
		super(character);
	}

	@Override
	protected Boolean shouldRenderMoveFromTubeAnimation() {
		return (characterController.getGiveGiftActivityState() == CharacterController.AnimationActivityState.STARTED) ? true : false;
	}

	@Override
	protected void moveFromTubeAnimationPostAction() {	
		characterController.setGiveGiftActivityState(CharacterController.AnimationActivityState.FINISHED);
		characterController.setEmitterEffectActivityState(CharacterController.AnimationActivityState.STARTED);
		// Runs right after the two state changes, so the gift appears in the same step the emitter
		// starts.
		characterRenderer.setShowGift(true);
	}

	@Override
	protected void renderCharacterEffectIsHalfPercentsComplete() {
		characterController.setCharacterState(CharacterController.CharacterState.GiveGift);
	}

	@Override
	public String getActivityType() {
		return "gift";
	}

	@Override
	public String getDisplayName() {
		return AbriizApplication.getAppContext().getString(R.string.abriizlingsGift);
	}

	@Override
	public String getActivitySoundName() {
		return "gift-pop.wav";
	}
	
	@Override
	public String getParticlesEffectFileName() {
		return AbriizApplication.getPatientGameChoiceText() + "/Activities/particles/giveGift.p";
	}
	
	@Override
	public String getParticlesEffectImagesDirName() {
		return AbriizApplication.getPatientGameChoiceText() + "/Activities/particles";
	}
}
