/*
 * Loads the shared game-screen textures, regions, sounds and word-bubble font into public static
 * fields, so any screen can read them without holding a reference. load must run before any field
 * is read, since until then every field is null. Each file path starts with the folder name from
 * AbriizApplication.getPatientGameChoiceText(), so one loader serves both asset sets. load also
 * calls TubeAssets.load, and it calls SunAssets.load only for one choice.
 */
package com.zennofen.abriiz.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.game.tube.TubeAssets;

public class Assets {
	/**
	 * Each Region field is built in load from the Texture field just above it, so the pair shares
	 * one texture.
	 */
	public static Texture gameBackground;
	public static TextureRegion gameBackgroundRegion;

	public static Texture gameBackgroundGlow;
	public static TextureRegion gameBackgroundGlowRegion;

	public static Texture gameStars;
	public static TextureRegion gameStarsRegion;

	public static Texture gameSolarWinds;
	public static TextureRegion gameSolarWindsRegion;

	// Collection
	public static Texture collectionItemBackground;
	/**
	 * Collection screen pieces: a shared item background, one backdrop per scene type (field,
	 * redzone, city, island, matching the four SceneBase subclasses) and a character stand.
	 */
	public static TextureRegion collectionItemBackgroundRegion;

	public static Texture collectionItemFieldPictureOnTheWall;
	public static TextureRegion collectionItemFieldPictureOnTheWallRegion;

	public static Texture collectionItemRedzonePictureOnTheWall;
	public static TextureRegion collectionItemRedzonePictureOnTheWallRegion;

	public static Texture collectionItemCityPictureOnTheWall;
	public static TextureRegion collectionItemCityPictureOnTheWallRegion;

	public static Texture collectionItemIslandPictureOnTheWall;
	public static TextureRegion collectionItemIslandPictureOnTheWallRegion;

	public static Texture collectionItemCharacterStand;
	public static TextureRegion collectionItemCharacterStandRegion;

	// Rewards
	public static Texture crate;
	/**
	 * Covers only the 116 by 139 pixel rectangle at the crate texture's top-left corner, as set up
	 * in load.
	 */
	public static TextureRegion crateRegion;

	// Other stuff
	public static TubeAssets tubeAssets;
	public static SunAssets sunAssets;

	// Sounds
	public static Sound characterTouchedSound;
	public static Sound characterSwipedSound;
	public static Sound characterShakeSound;

	// Word balloon
	public static Texture gameWordBubble;
	public static Texture gameWordBubbleJackpot;
	public static TextureRegion gameWordBubbleRegion;
	public static TextureRegion gameWordBubbleJackpotRegion;
	/**
	 * Futura font read from a .fnt description plus its page image; load sets it to draw black
	 * with linear filtering.
	 */
	public static BitmapFont gameWordFont;


	/**
	 * Each call creates new native objects and overwrites the static references, so it belongs in
	 * one-time startup code; textures load synchronously, so a missing file throws here rather
	 * than at draw time.
	 */
	public static void load() {
		// Core assets
		gameBackground = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Background/game-background.png"));
		// A region built from a whole texture spans its full width and height, so these draw the
		// image at its native size.
		gameBackgroundRegion = new TextureRegion(gameBackground);

		gameBackgroundGlow = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Background/game-background-glow.png"));
		gameBackgroundGlowRegion = new TextureRegion(gameBackgroundGlow);

		gameStars = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Background/game-stars.png"));
		gameStarsRegion = new TextureRegion(gameStars);

		gameSolarWinds = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Background/game-solar-winds.png"));
		gameSolarWindsRegion = new TextureRegion(gameSolarWinds);

		// Collection
		collectionItemBackground = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Collection/game-collection-background@2x.png"));
		collectionItemBackgroundRegion = new TextureRegion(collectionItemBackground);

		collectionItemFieldPictureOnTheWall = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Collection/game-collection-backdrop-field.png"));
		collectionItemFieldPictureOnTheWallRegion = new TextureRegion(collectionItemFieldPictureOnTheWall);

		collectionItemRedzonePictureOnTheWall = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Collection/game-collection-backdrop-redzone.png"));
		collectionItemRedzonePictureOnTheWallRegion = new TextureRegion(collectionItemRedzonePictureOnTheWall);

		collectionItemCityPictureOnTheWall = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Collection/game-collection-backdrop-city.png"));
		collectionItemCityPictureOnTheWallRegion = new TextureRegion(collectionItemCityPictureOnTheWall);

		collectionItemIslandPictureOnTheWall = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Collection/game-collection-backdrop-island.png"));
		collectionItemIslandPictureOnTheWallRegion = new TextureRegion(collectionItemIslandPictureOnTheWall);

		collectionItemCharacterStand = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Collection/game-collection-character-stand.png"));
		collectionItemCharacterStandRegion = new TextureRegion(collectionItemCharacterStand);

		// Rewards
		crate = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/game-crate.png"));
		// Uses the explicit rectangle x 0, y 0, width 116, height 139 instead of the whole
		// texture, so pixels of game-crate.png outside that area are never drawn.
		crateRegion = new TextureRegion(crate, 0, 0, 116, 139);

		// Tube assets load for every choice and read their own paths.
		TubeAssets.load();

		// The sun textures load only when the choice text equals "Abriizlings"; for any other
		// value the SunAssets fields stay null, so SunLayer must not be rendered then.
		if (AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) {
			SunAssets.load();
		}

		// Sounds
		characterTouchedSound = Gdx.audio.newSound(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Audio/poke.wav"));
		// newSound keeps each whole clip in memory for repeated short playback, unlike the
		// streamed Music used for scene ambience; touched, swiped and shake map to poke, pet and
		// cute-giggle.
		characterSwipedSound = Gdx.audio.newSound(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Audio/pet.wav"));
		characterShakeSound = Gdx.audio.newSound(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/Audio/cute-giggle.wav"));

		// Word bubble
		gameWordBubble = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/WordBubble/game-word-bubble.png"));
		// The plain and jackpot bubbles are separate textures, each wrapped whole in its own
		// region.
		gameWordBubbleRegion = new TextureRegion(gameWordBubble);
		gameWordBubbleJackpot = new Texture(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/WordBubble/game-word-bubble-jackpot-hd.png"));
		gameWordBubbleJackpotRegion = new TextureRegion(gameWordBubbleJackpot);
		// The false flip argument keeps glyphs upright for a y-up coordinate system.
		gameWordFont = new BitmapFont(Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/WordBubble/futura-medium-14.fnt"), Gdx.files.internal(AbriizApplication.getPatientGameChoiceText() + "/WordBubble/futura-medium-14_00.png"), false);
		// Linear min and mag filters smooth glyph edges when the 14-point font is scaled, instead
		// of the blocky pixels of nearest filtering.
		gameWordFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Sets the font's default colour, so text drawn with gameWordFont is black unless a caller
		// changes it.
		gameWordFont.setColor(Color.BLACK);
	}
}
