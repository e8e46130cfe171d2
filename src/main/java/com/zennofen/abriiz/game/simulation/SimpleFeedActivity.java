/*
 * Defines the plain feed activity on top of ActivityItemBase. The tube move runs only while the
 * controller's simple-feed state is STARTED, and finishing it marks that state FINISHED and starts
 * the emitter effect. Halfway through the character effect the character enters the SimpleFeed
 * state.
 */
package com.zennofen.abriiz.game.simulation;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.Character;
import com.zennofen.abriiz.game.characters.CharacterController;

public class SimpleFeedActivity extends ActivityItemBase {
	
	public SimpleFeedActivity(Character character) {
		super(character);
	}

	@Override
	public Boolean shouldRenderMoveFromTubeAnimation() {
		return (characterController.getSimpleFeedActivityState() == CharacterController.AnimationActivityState.STARTED) ? true : false;
	}

	@Override
	protected void moveFromTubeAnimationPostAction() {			
		characterController.setSimpleFeedActivityState(CharacterController.AnimationActivityState.FINISHED);
		characterController.setEmitterEffectActivityState(CharacterController.AnimationActivityState.STARTED);
	}

	@Override
	protected void renderCharacterEffectIsHalfPercentsComplete() {
		characterController.setCharacterState(CharacterController.CharacterState.SimpleFeed);
	}
	
	@Override
	public String getActivityType() {
		// Shares the "feed" type, display string and particle file with FeedAndScaleActivity, so
		// callers cannot tell the two apart by type alone.
		return "feed";
	}

	@Override
	public String getDisplayName() {
		return AbriizApplication.getAppContext().getString(R.string.abriizlingsFeed);
	}

	@Override
	public String getActivitySoundName() {
		return "feed-no-grow.wav";
	}
	
	@Override
	public String getParticlesEffectFileName() {
		return AbriizApplication.getPatientGameChoiceText() + "/Activities/particles/simpleFeed.p";
	}
	
	@Override
	public String getParticlesEffectImagesDirName() {
		return AbriizApplication.getPatientGameChoiceText() + "/Activities/particles";
	}
}
