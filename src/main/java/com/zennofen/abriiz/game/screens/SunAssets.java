/*
 * Holds the three sun textures and fixed-size regions cut from their top-left corners. load
 * creates them and unLoad disposes the textures, and Assets.load calls load only for the
 * "Abriizlings" choice.
 */
package com.zennofen.abriiz.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennofen.abriiz.AbriizApplication;

public class SunAssets {
	public static Texture rays;
	public static TextureRegion raysRegion;

	public static Texture shimmer;
	public static TextureRegion shimmerRegion;

	public static Texture body;
	public static TextureRegion bodyRegion;

	public static void load() {
		rays = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Sun/game-sun-beams.png"));
		// The region is 288 by 283 pixels from the texture origin; SunLayer rotates it about half
		// of that, 144 by 141.5.
		raysRegion = new TextureRegion(rays, 0, 0, 288, 283);

		shimmer = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Sun/game-sun-shine.png"));
		shimmerRegion = new TextureRegion(shimmer, 0, 0, 256, 266);

		body = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Sun/game-sun-center.png"));
		bodyRegion = new TextureRegion(body, 0, 0, 314, 313);
	}

	/**
	 * Call only after load, since it dereferences all three textures.
	 */
	public static void unLoad() {
		rays.dispose();
		shimmer.dispose();
		body.dispose();
	}
}
