/*
 * Concrete scene whose type key "redzone" selects the redzone layer images and ambient track
 * through SceneBase's file-name templates.
 */
package com.zennofen.abriiz.game.scenes;

import com.badlogic.gdx.math.Vector2;

public class RedzoneScene extends SceneBase {
	public RedzoneScene(Vector2 foregroundPosition, Vector2 frontPosition, Vector2 middlePosition, Vector2 backPosition) {
		super(foregroundPosition, frontPosition, middlePosition, backPosition);
	}

	@Override
	public String getSceneType() {
		return "redzone";
	}
}
