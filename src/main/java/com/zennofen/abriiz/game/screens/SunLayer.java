/*
 * Draws an animated sun from three stacked parts: rays turning one way, a shimmer turning the
 * other, and a body that pulses in size. renderSunItems draws with the current angle and scale,
 * then advances both by the frame's delta time. It needs SunAssets.load beforehand and should run
 * once per frame.
 */
package com.zennofen.abriiz.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zennofen.abriiz.game.core.GameObject;

public class SunLayer {

	/**
	 * angle grows 2.5 degrees per second without bound; scale stays between 1.0 and 1.1, and the
	 * sign of vScale (+1 or -1) sets whether it grows or shrinks.
	 */
	float angle = 0;
	float scale = 1;
	float vScale = 1;

	//
	// Private members
	//

	private Rays rays;
	private Shimmer shimmer;
	private Body body;

	//
	// Construction and initialization
	//

	public SunLayer(float x, float y) {
		// Offsets place each part relative to the anchor, e.g. anchor (0, 0) puts rays at (20,
		// 92), shimmer at (25, 92) and body at (10, 80).
		rays = new Rays(20 + x, y + 92);
		shimmer = new Shimmer(25 + x, y + 92);
		body = new Body(10 + x, 80 + y);
	}

	//
	// Public methods
	//

	public void renderSunItems(SpriteBatch batcher) {
		renderSunRays(batcher);
		renderShimmer(batcher);
		renderBody(batcher);

		// Rotate the rays and pulse the body between 1.0 and 1.1 scale
		float deltaTime = Gdx.graphics.getDeltaTime();
		angle += 2.5 * deltaTime;
		// At 0.025 per second, a swing from 1.0 to 1.1 takes 4 seconds, so one full pulse lasts 8;
		// any overshoot is clamped and the direction flipped.
		scale += vScale * deltaTime * 0.025;
		if (scale > 1.1f) {
			vScale = -vScale;
			scale = 1.1f;
		}
		if (scale < 1.0f) {
			vScale = -vScale;
			scale = 1.0f;
		}
	}

	//
	// Private methods
	//

	private void renderSunRays(SpriteBatch batcher) {
		// Each part begins and ends the batch itself, so the caller must not already be inside
		// begin/end.
		batcher.begin();
		batcher.draw(SunAssets.raysRegion, rays.position.x, rays.position.y, 144, 141.5f, 288, 288, 1, 1, angle, true);
		batcher.end();
	}

	private void renderShimmer(SpriteBatch batcher) {
		batcher.begin();
		// Rotates by -angle, against the rays, about the centre of its 256 by 266 region.
		batcher.draw(SunAssets.shimmerRegion, shimmer.position.x, shimmer.position.y, 128, 133f, 256, 256, 1, 1, -angle, false);
		batcher.end();
	}

	private void renderBody(SpriteBatch batcher) {
		batcher.begin();
		// The origin is half the 314 by 313 region, so the body grows and shrinks about its
		// centre.
		batcher.draw(SunAssets.bodyRegion, body.position.x, body.position.y, 157, 156.5f, 314, 314, scale, scale, 0);
		batcher.end();
	}

	//
	// Sun parts
	//

	private class Rays extends GameObject {
		public static final float SPRING_WIDTH = 288;
		public static final float SPRING_HEIGHT = 283;

		public Rays(float x, float y) {
			super(x, y, SPRING_WIDTH, SPRING_HEIGHT);
		}
	}

	private class Shimmer extends GameObject {
		public static final float SPRING_WIDTH = 256;
		public static final float SPRING_HEIGHT = 266;

		public Shimmer(float x, float y) {
			super(x, y, SPRING_WIDTH, SPRING_HEIGHT);
		}
	}

	private class Body extends GameObject {
		public static final float SPRING_WIDTH = 314;
		public static final float SPRING_HEIGHT = 313;

		public Body(float x, float y) {
			super(x, y, SPRING_WIDTH, SPRING_HEIGHT);
		}
	}
}
