/*
 * Base class for a four-layer background scene whose images and looping ambient music are found by
 * file name. A subclass supplies only getSceneType, which fills the shared path templates.
 * initializeScene then loads each layer through its setter, and the setter also builds the region
 * that renderScene draws. Layers are drawn back to foreground at fixed positions given to the
 * constructor, and dispose frees the native texture and music objects.
 */
package com.zennofen.abriiz.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.zennofen.abriiz.AbriizApplication;

/**
 * This class is used for representing scenes on screen
 */
public abstract class SceneBase implements Disposable {

	//
	// Private members
	//

	private Texture foregroundTexture;
	/**
	 * Each region wraps its whole texture and is rebuilt whenever the matching setter runs;
	 * renderScene draws these regions, not the textures.
	 */
	private TextureRegion foregroundTextureRegion;
	private Texture frontTexture;
	private TextureRegion frontTextureRegion;
	private Texture middleTexture;
	private TextureRegion middleTextureRegion;
	private Texture backTexture;
	private TextureRegion backTextureRegion;
	private Music sceneMusic;
	/**
	 * Bottom-left draw positions, kept as the caller's Vector2 objects rather than copies, so
	 * changing one later moves its layer.
	 */
	private Vector2 foregroundPosition;
	private Vector2 frontPosition;
	private Vector2 middlePosition;
	private Vector2 backPosition;

	//
	// Public methods
	//

	// Stores the layer positions for the scene

	public SceneBase(Vector2 foregroundPosition, Vector2 frontPosition, Vector2 middlePosition, Vector2 backPosition) {
		this.foregroundPosition = foregroundPosition;
		this.frontPosition = frontPosition;
		this.middlePosition = middlePosition;
		this.backPosition = backPosition;
	}

	// Accessors

	public Texture getForegroundTexture() {
		return foregroundTexture;
	}

	/**
	 * Replacing a texture here does not dispose the previous one; the caller stays responsible for
	 * it.
	 */
	public void setForegroundTexture(Texture texture) {
		foregroundTexture = texture;
		foregroundTextureRegion = new TextureRegion(foregroundTexture);
	}

	public Texture getFrontTexture() {
		return frontTexture;
	}

	public void setFrontTexture(Texture texture) {
		frontTexture = texture;
		frontTextureRegion = new TextureRegion(frontTexture);
	}

	public Texture getMiddleTexture() {
		return middleTexture;
	}

	public void setMiddleTexture(Texture texture) {
		middleTexture = texture;
		middleTextureRegion = new TextureRegion(middleTexture);
	}

	public Texture getBackTexture() {
		return backTexture;
	}

	public void setBackTexture(Texture texture) {
		backTexture = texture;
		backTextureRegion = new TextureRegion(backTexture);
	}

	public Music getSceneMusic() {
		return sceneMusic;
	}

	public void setSceneMusic(Music music) {
		// Stored as given; looping is turned on only in initializeScene, not here.
		sceneMusic = music;
	}

	/**
	 * All four textures must be set first, normally by initializeScene, because the regions exist
	 * only after the setters run; the method opens and closes the batch itself, so call it outside
	 * any begin/end pair.
	 */
	public void renderScene(SpriteBatch spriteBatch) {
		spriteBatch.begin();
		// Back layer first so each later draw covers it, ending with the foreground on top.
		spriteBatch.draw(backTextureRegion, backPosition.x, backPosition.y);
		spriteBatch.draw(middleTextureRegion, middlePosition.x, middlePosition.y);
		spriteBatch.draw(frontTextureRegion, frontPosition.x, frontPosition.y);
		spriteBatch.draw(foregroundTextureRegion, foregroundPosition.x, foregroundPosition.y);
		spriteBatch.end();
	}

	// File names

	public String getForegroundTextureFileName() {
		// %1$s is replaced by getSceneType(), e.g. a CityScene gives
		// <prefix>/Scenes/game-city-foreground.png, where <prefix> is the text from
		// getPatientGameChoiceText().
		return String.format(AbriizApplication.getPatientGameChoiceText() + "/Scenes/game-%1$s-foreground.png", getSceneType());
	}

	public String getFrontTextureFileName() {
		return String.format(AbriizApplication.getPatientGameChoiceText() + "/Scenes/game-%1$s-front.png", getSceneType());
	}

	public String getMiddleTextureFileName() {
		return String.format(AbriizApplication.getPatientGameChoiceText() + "/Scenes/game-%1$s-middle.png", getSceneType());
	}

	public String getBackTextureFileName() {
		return String.format(AbriizApplication.getPatientGameChoiceText() +  "/Scenes/game-%1$s-back.png", getSceneType());
	}

	public String getSceneMusicFileName() {
		// Music comes from the Audio folder instead of Scenes, e.g. a FieldScene gives
		// <prefix>/Audio/field-ambient.mp3.
		return String.format(AbriizApplication.getPatientGameChoiceText() +  "/Audio/%1$s-ambient.mp3", getSceneType());
	}

	// Initialization and cleanup

	protected void initializeScene() {
		// Loads fresh textures from internal storage on each call, and the setters build their
		// regions; it must run before renderScene.
		setForegroundTexture(new Texture(Gdx.files.internal(getForegroundTextureFileName())));
		setFrontTexture(new Texture(Gdx.files.internal(getFrontTextureFileName())));
		setMiddleTexture(new Texture(Gdx.files.internal(getMiddleTextureFileName())));
		setBackTexture(new Texture(Gdx.files.internal(getBackTextureFileName())));
		// Music is streamed rather than fully loaded; looping keeps the ambient track repeating
		// once played, but nothing here starts playback.
		sceneMusic = Gdx.audio.newMusic(Gdx.files.internal(getSceneMusicFileName()));
		sceneMusic.setLooping(true);
	}

	/**
	 * Releases all the non-Java allocated (texture and music) resources.
	 * It is called through dispose, not as part of the standard garbage
	 * collection.
	 */
	public void releaseResources() {
		// Release the textures
		if (foregroundTexture != null) {
			// The null checks make a second call do nothing, and clearing each field stops the
			// same native object being disposed twice.
			foregroundTexture.dispose();
			foregroundTexture = null;
		}

		if (frontTexture != null) {
			frontTexture.dispose();
			frontTexture = null;
		}

		if (middleTexture != null) {
			middleTexture.dispose();
			middleTexture = null;
		}

		if (backTexture != null) {
			backTexture.dispose();
			backTexture = null;
		}

		// Release the music
		if (sceneMusic != null) {
			sceneMusic.dispose();
			sceneMusic = null;
		}
	}

	//
	// Abstract methods
	//

	public abstract String getSceneType();

	//
	// Disposable interface methods
	//

	@Override
	public void dispose() {
		// Lets a scene be released through the Disposable interface, as
		// SceneFactory.resetAllCachedContent does for every registered scene.
		releaseResources();
	}
}
