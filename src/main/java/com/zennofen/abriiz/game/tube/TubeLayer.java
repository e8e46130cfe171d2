/*
 * Draws the activity tube and keeps the activity items stacked inside it, bottom first. Adding an
 * item stacks it on the current top and plays a drip sound; if it is the only item, the apply
 * button is enabled for it. Consuming removes the bottom item, notifies listeners and queues a
 * scene2d sequence. That sequence lifts the main tube, waits, lowers it, slides items down by the
 * removed item's height, then re-enables the button for the new bottom item. renderTubeItems
 * advances that sequence only while renderOpenTubeAnimation is true.
 */
package com.zennofen.abriiz.game.tube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.game.core.GameObject;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;

public class TubeLayer {
		
	private GameObject tubeBase;
	private GameObject tubeBaseShadow;
	private GameObject tubeMain;
	private GameObject tubeTop;
		
	/**
	 * Index 0 is the bottom item, consumed next; the last entry is the top, where new items are
	 * stacked.
	 */
	private Array<ActivityItemBase> characterActivitiesInTube;
	/**
	 * Distance each item slides down after a consume; it is set to the removed item's texture
	 * height.
	 */
	private int prevActivityHeight;
	
	private CharacterActivitiesNotifier characterActivitiesNotifier;
	
	private String currentCharacterShortDisplayName;
	
	private Sound activityAddedSound;
	
	private float openTubeInitialPositionY;
	private float openTubeTopPositionY;
	
	private Boolean renderOpenTubeAnimation;
	private Actor openTubeAnimationActor;
		
	public TubeLayer(float tubePositionX, float tubePositionY){
		tubeBase = new GameObject(tubePositionX - 4.0f, 74.0f, TubeAssets.tubeBase.getWidth(), TubeAssets.tubeBase.getHeight());
		tubeBaseShadow = new GameObject(tubePositionX + 5.0f, 90.0f, TubeAssets.tubeBaseShadow.getWidth(), TubeAssets.tubeBaseShadow.getHeight());
		tubeMain = new GameObject(tubePositionX - 20.0f, tubePositionY - 45.0f, TubeAssets.tubeMain.getWidth(), TubeAssets.tubeMain.getHeight());
		tubeTop = new GameObject(tubePositionX, 480 - TubeAssets.tubeTop.getHeight(), TubeAssets.tubeTop.getWidth(), TubeAssets.tubeTop.getHeight());
		
		characterActivitiesInTube = new Array<ActivityItemBase>();
		
		characterActivitiesNotifier = new CharacterActivitiesNotifier();
		
		activityAddedSound = Gdx.audio.newSound(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Audio/secondary-drip-pop.wav"));
		
		renderOpenTubeAnimation = false;
		openTubeAnimationActor = new Actor();
	}
	
	public void addCharacterActivitiesListener(CharacterActivitiesListener listener) {
		characterActivitiesNotifier.addListener(listener);
	}
	
	/**
	 * Works only when the running libGDX application is an AbriizlingsActivity; any other type
	 * makes the cast throw ClassCastException.
	 */
	public AbriizlingsActivity getParentContext() {
		return (AbriizlingsActivity)Gdx.app;
	}
		
	/**
	 * Draw order sets the layering: base and shadow first, then the stacked items, then the main
	 * tube and top drawn over them.
	 */
	public void renderTubeItems(SpriteBatch batcher){
		batcher.begin();
			batcher.draw(TubeAssets.tubeBaseRegion, tubeBase.position.x, tubeBase.position.y, tubeBase.bounds.width, tubeBase.bounds.height);
		batcher.end();
		
		batcher.begin();
			batcher.draw(TubeAssets.tubeBaseShadowRegion, tubeBaseShadow.position.x, tubeBaseShadow.position.y, tubeBaseShadow.bounds.width, tubeBaseShadow.bounds.height);
		batcher.end();
		
		//render the stacked cylinders
		for(ActivityItemBase activityItem : characterActivitiesInTube){
			if(activityItem != null){
				activityItem.renderActivity(batcher);
			}
		}
				
		batcher.begin();
			batcher.draw(TubeAssets.tubeMainRegion, tubeMain.position.x, tubeMain.position.y, tubeMain.bounds.width, tubeMain.bounds.height);
		batcher.end();
		
		batcher.begin();
			batcher.draw(TubeAssets.tubeTopRegion, tubeTop.position.x, tubeTop.position.y, tubeTop.bounds.width, tubeTop.bounds.height);
		batcher.end();
		
		if(renderOpenTubeAnimation){
			// Delta is capped at 1/30 s, so after a 0.2 s stall the animation advances only about
			// 0.033 s instead of jumping.
			openTubeAnimationActor.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		}
	}
	
	private void setupOpenTubeAnimation(float tubeInitialPositionY, float tubePositionY){	
		renderOpenTubeAnimation = false;
		
		openTubeInitialPositionY = tubeInitialPositionY;
		openTubeTopPositionY = tubePositionY;
		
		TemporalAction moveUpAction = new TemporalAction() {
			@Override
			protected void update(float percent) {				
				// Each step covers a fraction of the remaining distance, so the motion eases
				// rather than moving linearly. At percent 1 it lands exactly on the target; from
				// 100 toward 133, a first frame at percent 0.5 gives 116.5.
				tubeMain.position.set(tubeMain.position.x, tubeMain.position.y + (openTubeTopPositionY - tubeMain.position.y) * percent);
			}
		};
		moveUpAction.setDuration(0.5f);
		
		DelayAction delayAction = new DelayAction(0.5f);
		
		TemporalAction moveDownAction = new TemporalAction() {
			@Override
			protected void update(float percent) {				
				tubeMain.position.set(tubeMain.position.x, tubeMain.position.y + (openTubeInitialPositionY - tubeMain.position.y) * percent);
			}
		};
		moveDownAction.setDuration(0.5f);
		
		class MoveDownAction extends TemporalAction {
			private ActivityItemBase activity;
			private float initialPositionY;
			
			public MoveDownAction(float duration, ActivityItemBase activity) {
				super(duration);
				
				this.activity = activity;
				
				// The start height is captured when the sequence is built, so each slide ends at
				// that height minus prevActivityHeight; 150 and 40 give 110.
				initialPositionY = activity.getPositionInTube().y;
			}
			
			@Override
			protected void update(float percent) {							
				// prevActivityHeight is read at run time, after onConsumeSequence has set it to
				// the removed item's height.
				activity.setPositionInTube(new Vector2(activity.getPositionInTube().x, initialPositionY - (percent * prevActivityHeight)));
			}
		};
		
		Action stopAction = new Action() {
			
			@Override
			public boolean act(float delta) {
				// Returning true ends the sequence; the button is then given whichever item is now
				// at the bottom.
				renderOpenTubeAnimation = false;
				
				if(characterActivitiesInTube.size > 0){
					getParentContext().enableApplyActionButton(currentCharacterShortDisplayName, characterActivitiesInTube.first());
				}
				
				return true;
			}
		};
		
		SequenceAction moveTubeSequence = new SequenceAction();
		moveTubeSequence.addAction(moveUpAction);
		moveTubeSequence.addAction(delayAction);		
		moveTubeSequence.addAction(moveDownAction);
		
		// Built before onConsumeSequence removes the bottom item, so that item gets a slide too.
		// Slides run one after another at 0.05 s each, so three items take 0.15 s.
		for (int i = 0; i < characterActivitiesInTube.size; i++){
			moveTubeSequence.addAction(new MoveDownAction(0.05f, characterActivitiesInTube.get(i)));
		}
		
		moveTubeSequence.addAction(stopAction);
		
		openTubeAnimationActor.addAction(moveTubeSequence);
	}
	
	public void setPrevActivityHeight(int height){
		prevActivityHeight = height;
	}
	
	public void onAddItem(ActivityItemBase activityItem){			 	
	 	// New items rest on the current top item's texture height; the first item keeps whatever
	 	// position it already has.
	 	if(characterActivitiesInTube.size > 0){
	 		ActivityItemBase topItem = characterActivitiesInTube.peek();
	 		Vector2 activityPosition = activityItem.getPositionInTube();
	 		
	 		activityPosition.y = topItem.getPositionInTube().y + topItem.getTexture().getHeight();
	 		// Centres the item on the main tube; the region half-width uses integer division, so a
	 		// 41-pixel region offsets by 20.
	 		activityPosition.x = tubeMain.position.x + tubeMain.bounds.width / 2.0f - activityItem.getTextureRegion().getRegionWidth() / 2;
	 		
	 		activityItem.setPositionInTube(activityPosition);
	 	}
		
	 	characterActivitiesInTube.add(activityItem);
	 	
	 	activityAddedSound.play();
	 	
		// Only the first item enables the button, because the button is handed the bottom item.
		if(characterActivitiesInTube.size == 1){
			getParentContext().enableApplyActionButton(currentCharacterShortDisplayName, activityItem);
		}
	}
	
	/**
	 * Pops the top, most recently added item, not the bottom one consumed next; returns null when
	 * empty.
	 */
	public ActivityItemBase onRemoveActivityFromTube() {
		ActivityItemBase activityItem = null;
		
		if(characterActivitiesInTube.size > 0){
	 		activityItem = characterActivitiesInTube.pop();
	 	}
		
		return activityItem;
	}
		
	public void onConsumeSequence(){
		if(characterActivitiesInTube.size > 0){
			getParentContext().disableApplyActionButton();
			
			// The lift target is 33 units above the tube's current height, and the animation
			// returns the tube there afterwards.
			setupOpenTubeAnimation(tubeMain.position.y, tubeMain.position.y + 33.0f);
		
			// Removing index 0 shifts every other item down one slot, so the next item becomes the
			// bottom.
			ActivityItemBase activityItem = characterActivitiesInTube.removeIndex(0);					
			setPrevActivityHeight(activityItem.getTexture().getHeight());		
		
		 	characterActivitiesNotifier.onConsumeActivityStarted(activityItem);
			// Set last, so the animation starts advancing on the next render.
			renderOpenTubeAnimation = true;
		}
	}
	
	public void setCurrentCharacterShortDisplayName(String name){
		currentCharacterShortDisplayName = name;
	}
}
