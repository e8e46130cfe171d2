package com.zennofen.abriiz.game.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.tube.CharacterActivitiesListener;
import com.zennofen.abriiz.game.tube.CharacterActivitiesNotifier;

/**
 * An item moves from the tube to the character, plays its sound, then runs a particle effect. Two
 * hooks fire once each, at 50% and at completion; listeners are told once both have fired and the
 * character is Idle.
 */
public abstract class ActivityItemBase {

	private ParticleEffect effect;
	private Array<ParticleEmitter> emitters;
	private boolean renderCharacterEffectIsComplete;
	private boolean renderCharacterEffectIsHalfPercentsComplete;
	private Vector2 effectPosition;
	private Rectangle characterDimensions;
	private Sound activityConsumedSound;
	protected com.zennofen.abriiz.game.characters.Character character;
	private Texture activityTexture;
	private TextureRegion activityTextureRegion;
	/**
	 * Each frame velocity.x grows by 0.5/dt and the position moves velocity.x*dt, so the step
	 * grows 0.5 per frame at a steady dt: 0.5, 1.0, 1.5...
	 */
	private Vector2 gravity = new Vector2(0.5f, 0.0f);
	private Vector2 velocity = new Vector2();
	private Integer indexInCollection;
	
	protected CharacterController characterController;
	protected CharacterRenderer characterRenderer;
	protected Vector2 animationInitialPosition;
	protected Vector2 animationFinishPosition;
	protected Vector2 defaultPositionInTube;
	protected Vector2 positionInTube;
	private CharacterActivitiesNotifier characterActivitiesNotifier;
	
	/**
	 * Character activity
	 * @param character the character
	 */
	public ActivityItemBase(com.zennofen.abriiz.game.characters.Character character) {
		this.character = character;
		// The tube slot sits at x 18, ten units above the character's y.
		this.defaultPositionInTube = new Vector2(18.0f, this.character.getPosition().y + 10.0f);
		// The positions are copies, so the animation can move animationInitialPosition without
		// changing the default it resets to.
		this.positionInTube = new Vector2(this.defaultPositionInTube);
		this.animationInitialPosition = new Vector2(this.defaultPositionInTube);
		this.animationFinishPosition = new Vector2(0.0f, 0.0f);
		this.renderCharacterEffectIsComplete = false;
		this.renderCharacterEffectIsHalfPercentsComplete = false;
		this.characterActivitiesNotifier = new CharacterActivitiesNotifier();
		// -1 until the factory assigns an index in getCharacterActivity.
		this.indexInCollection = -1;
	}
	
	// #region Particle effects helper methods
	
	/**
	 * Sets the particle effect when the crate hits the abriizling
	 * @param ParticleEffect particleEffect
	 */
	public void setParticleEffect(ParticleEffect particleEffect) {
		// The effect is placed at the character's position at the time of this call and does not
		// follow later moves.
		particleEffect.setPosition(this.character.getPosition().x, this.character.getPosition().y);
		this.effect = particleEffect;
	}
	
	/**
	 * Renders the particles effect when crate hits the abriizling
	 * @param SpriteBatch spriteBatch
	 */
	public void renderCharacterEffects(SpriteBatch spriteBatch) {
		
		// Drawing stops once the effect state is FINISHED, which the base completion hook sets.
		if (this.characterController.getEmitterEffectActivityState() == CharacterController.AnimationActivityState.STARTED) {
			float delta = Gdx.graphics.getDeltaTime();
			spriteBatch.begin();
			effect.draw(spriteBatch, delta);
			spriteBatch.end();
			
			// Only the first emitter's progress is checked, so the effect needs at least one
			// emitter. The flag keeps the hook to one call until resetActivityStateToDefault.
			if (this.effect.getEmitters().first().getPercentComplete() >= 0.5f && this.renderCharacterEffectIsHalfPercentsComplete == false) {
				this.renderCharacterEffectIsHalfPercentsComplete = true;
				this.renderCharacterEffectIsHalfPercentsComplete(); // Start animation offered by the implementer
			} 
			
			// The flag makes the completion hook fire once, even if isComplete stays true on later
			// frames.
			if (this.effect.isComplete() && this.renderCharacterEffectIsComplete == false) {
				this.renderCharacterEffectIsComplete = true;
				this.renderCharacterEffectIsComplete(); // Completion hook, may be extended by the implementer
			}
		}
	}
	
	/**
	 * Perform an action when the 50% mark of the emitters have been reached 
	 */
	protected abstract void renderCharacterEffectIsHalfPercentsComplete();
	
	/**
	 * Renders an item from the tube to the abriizling for the activity
	 * @param SpriteBatch spriteBatch the sprite batch in which we render
	 */
	public void renderMoveFromTubeAnimation(SpriteBatch spriteBatch) {
		if (this.shouldRenderMoveFromTubeAnimation()) {
			
			spriteBatch.begin();
			// With scale 1 and rotation 0, the origin arguments do not change where the region is
			// drawn.
			spriteBatch.draw(this.getTextureRegion(), this.animationInitialPosition.x, this.animationInitialPosition.y, this.animationInitialPosition.x * -1, this.animationInitialPosition.y * -1, this.getTexture().getWidth(), this.getTexture().getHeight(), 1.0f, 1.0f, 0.0f);
			spriteBatch.end();
			
			float deltaTime = Gdx.graphics.getDeltaTime();
			this.velocity.add((this.gravity.x / deltaTime), 0.0f);
			
			this.animationInitialPosition.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);
			
			// Only x is tested because the item moves only along x. This block runs on every frame
			// while shouldRenderMoveFromTubeAnimation is true. The post action must make it false,
			// or the sound and effect restart every frame.
			if (this.animationInitialPosition.x >= this.animationFinishPosition.x) {
				this.getSound().play(1.0f);
				this.moveFromTubeAnimationPostAction();
				this.effect.start(); // Start the particle effect
			}
		}
	}
	
	/** 
	 * Abstract method which tells the activity of it should render the move from tube animation
	 * @return Boolean true if the move from tube animation should be rendered, false otherwise
	 */
	protected abstract Boolean shouldRenderMoveFromTubeAnimation();
	/** 
	 * Abstract method which tells the activity what to do after the move from tube animation completes
	 */
	protected abstract void moveFromTubeAnimationPostAction();
	
	/**
	 * Notifies the listeners when this character activity has finished
	 */
	public void testActivityIsFinished() {
		// Needs both effect hooks to have fired and the character to be back to Idle. The
		// listeners are notified on every call while this holds.
		if (this.renderCharacterEffectIsHalfPercentsComplete &&
				this.renderCharacterEffectIsComplete &&
				this.characterController.getCharacterState() == CharacterController.CharacterState.Idle)
		{
			this.characterActivitiesNotifier.onConsumeActivityEnded(this);
		}
	}
	
	/**
	 * Marks the emitter effect of the character as finished
	 */
	protected void renderCharacterEffectIsComplete() {
		// Setting FINISHED stops renderCharacterEffects from drawing. Overrides must call this.
		this.characterController.setEmitterEffectActivityState(CharacterController.AnimationActivityState.FINISHED);
	}
	
	/**
	 * Sets the initial position where the item animation will start 
	 * @param Vector2 position the position in the tube where the item starts the animation
	 */
	public void setPositionInTube(Vector2 position) {
		// Copied, because the animation changes animationInitialPosition and must not change the
		// caller's vector.
		this.positionInTube = new Vector2(position);
		this.animationInitialPosition = new Vector2(position);
	}
	
	/**
	 * Sets the position where the animation ends
	 * @param Vector2 position the end position of animation
	 */
	public void setAnimationFinishPosition(Vector2 position) {
		// Kept by reference, unlike setPositionInTube, so later changes to the caller's vector
		// move the finish point.
		this.animationFinishPosition = position;
	}
	
	/**
	 * Sets the position where the particle effect will start when the animation ends
	 * @param Vector2 position the particle effect position
	 */
	public void setEffectPosition(Vector2 position) {
		this.effectPosition = position;
	}
	
	/**
	 * Sets the dimension sof the hit box that the effect will be placed
	 * @param Rectangle characterDimensions the dimensions for the hit box
	 */
	public void setCharacterDimensions(Rectangle characterDimensions) {
		this.characterDimensions = characterDimensions;
	}
	
	// #endregion
	
	// #region Texture and Sound helper methods
	
	/**
	 * Gets the texture of the crate which hits the abriizling
	 * @return Texture activityTexture
	 */
	public Texture getTexture() {
		return this.activityTexture;
	}

	/**
	 * Sets the texture of the crate which hits the abriizling
	 * @param Texture activityTexture
	 */
	public void setTexture(Texture activityTexture) {
		this.activityTexture = activityTexture;
		// The region covers the whole texture. Call this before any rendering, which uses both
		// fields.
		this.activityTextureRegion = new TextureRegion(this.activityTexture);
	}
	
	/**
	 * Gets the texture region of the crate which hits the abriizling
	 * @return TextureRegion activityTextureRegion
	 */
	public TextureRegion getTextureRegion() {
		return this.activityTextureRegion;
	}
	
	/**
	 * @return Sound activityConsumedSound
	 */
	public Sound getSound() {
		return this.activityConsumedSound;
	}
	
	/**
	 * Sets the activity item sound for after the item is consumed
	 * @param Sound activityConsumedSound the sound
	 */
	public void setSound(Sound activityConsumedSound) {
		this.activityConsumedSound = activityConsumedSound;
	} 
	
	// #endregion
	
	// #region Character Activity setters
	/**
	 * Sets the character controller for this activity item
	 * @param CharacterController controller the character's controller
	 */
	public void setCharacterController(CharacterController controller) {
		this.characterController = controller;
	}
	
	/**
	 * Sets the character renderer for this activity item
	 * @param CharacterRenderer renderer the character's renderer
	 */
	public void setCharacterRenderer(CharacterRenderer renderer) {
		this.characterRenderer = renderer;
	}
	// #endregion
	
	// #region Character Activities notifier methods
	
	/**
	 * Register listener for the activity lifecycle
	 */
	public void addCharacterActivitiesListener(CharacterActivitiesListener listener) {
		this.characterActivitiesNotifier.addListener(listener);
	}
	
	// #endregion
	
	// #region Activity config getters
	
	/**
	 * @return String sprite string name pattern
	 */
	public String getSpriteFileName() {
		// For type "adopt" this gives "game-activity-item-adopt.png"; the factory shares one
		// texture per name.
		return String.format("game-activity-item-%1$s.png", this.getActivityType());
	}
	
	/**
	 * @return String the sound file name resource
	 */
	public abstract String getActivitySoundName();
	
	/**
	 * @return String the activity type
	 */
	public abstract String getActivityType();
	/**
	 * @return String the particle effect file name
	 */
	public abstract String getParticlesEffectFileName();
	
	/**
	 * @return String the particle effect images directory
	 */
	public abstract String getParticlesEffectImagesDirName();
	
	/**
	 * @return String the localized display name of this activity
	 */
	public abstract String getDisplayName();
	
	/**
	 * @return String the label text for this activity
	 */
	public String getLabelText() { 
		// For type "adopt" this gives "adopt Crate".
		return String.format("%1$s Crate", this.getActivityType());	
	}
	
	public void gotConsumedBy() {
		this.activityConsumedSound.play();
	}
	
	/**
	 * Resets position, velocity and the two hook flags only. Controller states and the effect are
	 * left as they are. The factory calls this every time it hands out the activity.
	 */
	public void resetActivityStateToDefault() {
		this.positionInTube = new Vector2(this.defaultPositionInTube);
		this.animationInitialPosition = new Vector2(this.defaultPositionInTube);
		this.renderCharacterEffectIsComplete = false;
		this.renderCharacterEffectIsHalfPercentsComplete = false;
		this.velocity = new Vector2();
	}
	
	/**
	 * Renders a crate item in the tube
	 * @param SpriteBatch spriteBatch the sprite batch in which we render 
	 */
	public void renderActivity(SpriteBatch spriteBatch) {
		spriteBatch.begin();
		// Drawn at the texture's pixel size.
		spriteBatch.draw(this.activityTextureRegion, this.positionInTube.x, this.positionInTube.y, this.activityTexture.getWidth(), this.activityTexture.getHeight());
		spriteBatch.end();
	}
	
	public Vector2 getPositionInTube() {
		return this.positionInTube;
	}
	
	public Vector2 getAnimationFinishPosition() {
		return this.animationFinishPosition;
	}
	
	public Vector2 getEffectPosition() {
		return this.effectPosition;
	}
	
	public Integer getIndexInCollection() {
		return this.indexInCollection;
	}
	
	public void setIndexInCollection(Integer indexInCollection) {
		this.indexInCollection = indexInCollection;
	}
}
// #endregion
