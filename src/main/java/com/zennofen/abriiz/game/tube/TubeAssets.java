/*
 * Holds the tube's textures as static fields, each paired with a region cut from its top-left
 * corner. load must run before TubeLayer is constructed, because TubeLayer sizes its parts from
 * these textures. File paths start with the patient game choice text, so a different choice loads
 * a different image set.
 */
package com.zennofen.abriiz.game.tube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennofen.abriiz.AbriizApplication;

public class TubeAssets {
	public static Texture tubeBase;
	public static TextureRegion tubeBaseRegion;
	
	public static Texture tubeBaseShadow;
	public static TextureRegion tubeBaseShadowRegion;
		
	public static Texture tubeMain;
	public static TextureRegion tubeMainRegion;
	
	public static Texture tubeTop;
	public static TextureRegion tubeTopRegion;
	
	public static void load() {
		tubeBase = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Tube/game-tube-base.png"));
		// Regions use fixed pixel sizes, so any image area beyond them is never drawn.
		tubeBaseRegion = new TextureRegion(tubeBase, 0, 0, 61, 24);
		
		tubeBaseShadow = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Tube/game-tube-base-shadow.png"));
		tubeBaseShadowRegion = new TextureRegion(tubeBaseShadow, 0, 0, 41, 5);
		
		tubeMain = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Tube/game-tube-main-380.png"));
		tubeMainRegion = new TextureRegion(tubeMain, 0, 0, 93, 380);
	
		tubeTop = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Tube/game-tube-top.png"));
		tubeTopRegion = new TextureRegion(tubeTop, 0, 0, 52, 37);
	}
	
	public static void reload(){
		
	}
}
