/*
 * Defines the crate-opening activity on top of ActivityItemBase. Its tube move runs only while the
 * controller's open-crate state is STARTED, and ending the move marks that state FINISHED and
 * starts the emitter effect. Unlike the feed and gift activities it sets no activity-specific
 * character state. Halfway through the effect it destroys the drop box and starts the idle
 * activity, and at the end it returns the character to Idle.
 */
package com.zennofen.abriiz.game.simulation;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.Character;
import com.zennofen.abriiz.game.characters.CharacterController;

public class OpenCrateActivity extends ActivityItemBase {
		
	public OpenCrateActivity(Character character) {
		super(character);
	}

	@Override
	protected Boolean shouldRenderMoveFromTubeAnimation() {
		return (characterController.getOpenCrateActivityState() == CharacterController.AnimationActivityState.STARTED) ? true : false;
	}

	@Override
	protected void moveFromTubeAnimationPostAction() {	
		characterController.setOpenCrateActivityState(CharacterController.AnimationActivityState.FINISHED);
		characterController.setEmitterEffectActivityState(CharacterController.AnimationActivityState.STARTED);
	}

	@Override
	protected void renderCharacterEffectIsHalfPercentsComplete() {
		// Both changes happen together at the midpoint, so the box vanishes as the idle activity
		// begins.
		characterController.setDropBoxActivityStateState(CharacterController.AnimationActivityState.DESTROYED);
		characterController.setCharacterIdleActivityState(CharacterController.AnimationActivityState.STARTED);
	}

	@Override
	protected void renderCharacterEffectIsComplete() {
		// The base completion step runs first, so Idle is the last character state this method
		// sets.
		super.renderCharacterEffectIsComplete();
		characterController.setCharacterState(CharacterController.CharacterState.Idle);
	}
	
	@Override
	public String getActivityType() {
		return "open";
	}

	@Override
	public String getDisplayName() {
		return AbriizApplication.getAppContext().getString(R.string.abriizlingsOpen);
	}

	@Override
	public String getActivitySoundName() {
		return "crate-open.wav";
	}
	
	@Override
	public String getParticlesEffectFileName() {
		return AbriizApplication.getPatientGameChoiceText() + "/Activities/particles/boxBreak.p";
	}
	
	@Override
	public String getParticlesEffectImagesDirName() {
		return AbriizApplication.getPatientGameChoiceText() + "/Activities/particles";
	}
}
