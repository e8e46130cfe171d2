/*
 * Base libGDX screen that holds the world and a renderer supplied by the subclass. Each frame it
 * clears the screen and asks the renderer to draw, but only while the world is running.
 */
package com.zennofen.abriiz.game.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class GameScreenBase implements Screen {
	
	private Game game;
	protected WorldBase world;
	protected String selectedCharacter;
	protected WorldRendererBase renderer;
	protected SpriteBatch batcher;

	private OrthographicCamera guiCam;

	public GameScreenBase(Game game, WorldBase world) {
		this.game = game;
		guiCam = new OrthographicCamera(320, 480);
		guiCam.position.set(320 / 2.0f, 480 / 2.0f, 0);
		batcher = new SpriteBatch();
		this.world = world;
		// Called last, after world and batcher are set, so a renderer built from them sees them
		// assigned; subclass fields are not yet initialized at this point.
		this.renderer = getWorldRenderer();
	}
	
	public GameScreenBase(Game game, WorldBase world, String characterName) {
		this.game = game;
		guiCam = new OrthographicCamera(320, 480);
		guiCam.position.set(320 / 2.0f, 480 / 2.0f, 0);
		batcher = new SpriteBatch();
		this.selectedCharacter = characterName;
		this.world = world;
		this.renderer = getWorldRenderer();
	}

	@Override
	public void render(float delta) {
		// In the pause, next-level and game-over states nothing is cleared or drawn.
		if(world.getWorldState() == WorldBase.WORLD_STATE_RUNNING) {
			draw(delta);
		}
	}

	public void draw(float delta) {				
		
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);          

		renderer.render();

		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		
		batcher.enableBlending();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		batcher.dispose();
	}
	
	public abstract WorldRendererBase getWorldRenderer();

}
