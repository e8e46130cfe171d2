/*
 * Defines a feed activity that also holds grow and shrink factors, plugging into ActivityItemBase
 * through overridden hooks. The tube-move animation runs only while the controller's
 * feed-and-scale state is STARTED. When the move ends, that state becomes FINISHED and the emitter
 * effect starts. Halfway through the character effect, the character switches to the FeedAndScale
 * state. Its type, display string and particle file match SimpleFeedActivity, so only the sound
 * and the character state tell the two apart.
 */
package com.zennofen.abriiz.game.simulation;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.Character;
import com.zennofen.abriiz.game.characters.CharacterController;

public class FeedAndScaleActivity extends ActivityItemBase {
	
	/**
	 * Grow and shrink factors are stored as given and exposed through the accessors below; nothing
	 * in this class reads them.
	 */
	private float growFactor;
	private float shrinkFactor;
	
	public FeedAndScaleActivity(Character character, float growFactor, float shrinkFactor) {
		super(character);
		this.growFactor = growFactor;
		this.shrinkFactor = shrinkFactor;
	}
		
	public float getGrowFactor() {
		return growFactor;
	}

	public void setGrowFactor(float growFactor) {
		this.growFactor = growFactor;
	}
	
	public float getShrinkFactor() {
		return shrinkFactor;
	}

	public void setShrinkFactor(float shrinkFactor) {
		this.shrinkFactor = shrinkFactor;
	}
	
	@Override
	public Boolean shouldRenderMoveFromTubeAnimation() {
		return (characterController.getFeedAndScaleActivityState() == CharacterController.AnimationActivityState.STARTED) ? true : false;
	}

	@Override
	public void moveFromTubeAnimationPostAction() {
		characterController.setFeedAndScaleActivityState(CharacterController.AnimationActivityState.FINISHED);
		characterController.setEmitterEffectActivityState(CharacterController.AnimationActivityState.STARTED);
	}

	@Override
	public void renderCharacterEffectIsHalfPercentsComplete() {
		characterController.setCharacterState(CharacterController.CharacterState.FeedAndScale);
	}

	@Override
	public String getActivityType() {
		return "feed";
	}

	@Override
	public String getDisplayName() {
		return AbriizApplication.getAppContext().getString(R.string.abriizlingsFeed);
	}
	
	@Override
	public String getActivitySoundName() {
		return "feed-grow.wav";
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
