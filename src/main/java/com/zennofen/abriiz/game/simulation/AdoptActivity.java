/*
 * Adoption step of a character's activity sequence, plugged into ActivityItemBase's render cycle
 * through CharacterController state flags. The crate flies from the tube while the adopt state is
 * STARTED. On arrival this class hands off to the particle effect and shows the gift. At the
 * effect's halfway mark the character switches to Adopt, and on completion it returns to Idle so
 * the base class can report the activity as ended.
 */
package com.zennofen.abriiz.game.simulation;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharacterController;

public class AdoptActivity extends ActivityItemBase {

	public AdoptActivity(com.zennofen.abriiz.game.characters.Character character) {
		super(character);
	}

	@Override
	public Boolean shouldRenderMoveFromTubeAnimation() {
		// The base class draws and moves the crate only while this returns true.
		return this.characterController.getAdoptActivityState() == CharacterController.AnimationActivityState.STARTED ? true : false;
	}

	@Override
	public void moveFromTubeAnimationPostAction() {
		// Setting adopt FINISHED stops the flight on the next frame, and emitter STARTED lets
		// renderCharacterEffects draw the effect the base starts right after this call.
		this.characterController.setAdoptActivityState(CharacterController.AnimationActivityState.FINISHED);
		this.characterController.setEmitterEffectActivityState(CharacterController.AnimationActivityState.STARTED);
		this.characterRenderer.setShowGift(true);
	}
	
	@Override
	public void renderCharacterEffectIsHalfPercentsComplete() {
		this.characterController.setCharacterState(CharacterController.CharacterState.Adopt);
	}
	
	@Override
	public void renderCharacterEffectIsComplete() {
		// Super marks the emitter FINISHED; Idle is then required by testActivityIsFinished.
		super.renderCharacterEffectIsComplete();
		this.characterController.setCharacterState(CharacterController.CharacterState.Idle);
		this.characterController.setCharacterIdleActivityState(CharacterController.AnimationActivityState.STARTED);
	}

	@Override
	public String getActivityType() {
		// Yields the sprite "game-activity-item-adopt.png" and the label "adopt Crate".
		return "adopt";
	}
	
	@Override
	public String getDisplayName() {
		return AbriizApplication.getAppContext().getString(R.string.abriizlingsAdopt);
	}

	@Override
	public String getActivitySoundName() {
		return "add-to-collection.wav";
	}
	
	@Override
	public String getParticlesEffectFileName() { 
		return new StringBuilder(String.valueOf(AbriizApplication.getPatientGameChoiceText())).append("/Activities/particles/adopt.p").toString(); 
	}
	
	@Override
	public String getParticlesEffectImagesDirName() { 
		return new StringBuilder(String.valueOf(AbriizApplication.getPatientGameChoiceText())).append("/Activities/particles").toString();
	}
}
