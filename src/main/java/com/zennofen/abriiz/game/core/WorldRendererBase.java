/*
 * Base world renderer that owns a 320 by 480 camera centred on its frustum. It draws background,
 * objects and character in that order with a shared sprite batch.
 */
package com.zennofen.abriiz.game.core;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class WorldRendererBase {
	
	//Constants / Enums
	public static final float FRUSTUM_WIDTH = 320;
	public static final float FRUSTUM_HEIGHT = 480;
	
	protected WorldBase world;
	protected OrthographicCamera camera;
	protected SpriteBatch spriteBatch;
	
	public WorldRendererBase(SpriteBatch spriteBatch, WorldBase world) {
		this.spriteBatch = spriteBatch;
		this.world = world;
		this.camera = new OrthographicCamera(FRUSTUM_WIDTH, FRUSTUM_HEIGHT);
		this.camera.position.set(FRUSTUM_WIDTH / 2.0f, FRUSTUM_HEIGHT / 2.0f, 0);
		// Shares this batch and camera with the world's character view, so world.characterView
		// must already be set.
		this.world.characterView.setSpriteBatch(spriteBatch);
		this.world.characterView.setCharacterCamera(camera);
	}
	
	public void render() {
		camera.update();
		spriteBatch.setProjectionMatrix(camera.combined);
		
		// Later calls draw over earlier ones, so the character appears on top.
		renderBackground(spriteBatch);
		renderObjects(spriteBatch);
		renderCharacter(spriteBatch);
	}
	
	protected void renderCharacter(SpriteBatch spriteBatcher) {	
	    world.characterController.renderCharacter(spriteBatcher);
	}
	
	protected abstract void renderBackground(SpriteBatch spriteBatch);
	
	protected abstract void renderObjects(SpriteBatch spriteBatch);

}
