/*
 * Draws the main screen. renderBackground paints four background regions at fixed offsets inside
 * one begin/end pair, and renderObjects then asks the world's scene and layers to render in a
 * fixed order.
 */
package com.zennofen.abriiz.game.screens.main;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.game.core.WorldBase;
import com.zennofen.abriiz.game.core.WorldRendererBase;
import com.zennofen.abriiz.game.screens.Assets;

public class MainScreenWorldRenderer extends WorldRendererBase
{
  public MainScreenWorldRenderer(SpriteBatch spriteBatch, WorldBase world)
  {
    super(spriteBatch, world);
  }

  @Override
  protected void renderBackground(SpriteBatch spriteBatch)
  {
    spriteBatch.begin();

    float backgroundX = 0, backgroundY = 0;
    // SpriteBatch draws in call order, so each later region covers earlier ones where they
    // overlap.
    spriteBatch.draw(Assets.gameBackgroundRegion, backgroundX, backgroundY);
    float backgroundGlowX = 0, backgroundGlowY = 50;
    spriteBatch.draw(Assets.gameBackgroundGlowRegion, backgroundGlowX, backgroundGlowY);
    float starX = 42, starY = 270;
    spriteBatch.draw(Assets.gameStarsRegion, starX, starY);

    float solarWindsX = 0, solarWindsY = 85;
    spriteBatch.draw(Assets.gameSolarWindsRegion, solarWindsX, solarWindsY);

    spriteBatch.end();
  }

  @Override
  protected void renderObjects(SpriteBatch spriteBatch)
  {
    ((MainScreenWorld)this.world).getCharacterScene().renderScene(spriteBatch);
    ((MainScreenWorld)this.world).getTubeLayer().renderTubeItems(spriteBatch);
    // Order sets layering: scene, tube, the sun layer only when the patient game choice text is
    // exactly "Abriizlings", and messages last so they sit on top. The world must be a
    // MainScreenWorld, or the casts fail.
    if (AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")){
      ((MainScreenWorld)this.world).getSunLayer().renderSunItems(spriteBatch);
    }
    ((MainScreenWorld)this.world).getMessageLayer().renderMessages(spriteBatch);
  }
}
