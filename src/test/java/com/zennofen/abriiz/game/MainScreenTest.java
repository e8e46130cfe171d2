/*
 * Drives the game's main screen as a user would, through Robolectric and the test libGDX backend.
 * Each test calls watch() on every AbriizlingsActivity it is shown, including the new one started
 * after an adoption, which pulls the controller out by reflection with field() and plays 16 ms
 * frames until the character settles. Actions then go through the apply button, simulated touches
 * and accelerometer events. Results are checked against the game's private state, the saved files,
 * the backend's playedSounds list and the bubble groups collected by the show-message listener.
 */
package com.zennofen.abriiz.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterController.AnimationActivityState;
import com.zennofen.abriiz.game.characters.CharacterController.CharacterState;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;
import com.zennofen.abriiz.game.screens.main.MainScreenWorld;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;
import com.zennofen.abriiz.game.simulation.OpenCrateActivity;
import com.zennofen.abriiz.game.wordBubble.MessageFactory;

/** The main game screen: the character, its supplies and what it does with them. */
public class MainScreenTest extends GameTestBase {

	/**
	 * Prefix of every path the backend records in playedSounds, which lists each Sound and Music
	 * played, in order.
	 */
	private static final String AUDIO = "Abriizlings/Audio/";

	/**
	 * Both fields are replaced by each watch(), so after a screen restart they point at the new
	 * activity, not the finished one.
	 */
	private AbriizlingsActivity game;
	private CharacterController controller;
	/** Each group the character asked the word bubble for, with the text the bubble took. */
	private final List<String[]> bubbles = new ArrayList<String[]>();

	/** First visit: the main screen, its crate landed. */
	private void play() {
		watch(firstVisit());
	}

	private void watch(AbriizlingsActivity shown) {
		game = shown;
		controller = field(game.getApplicationListener(), "controller");
		// The text is read from the message layer when the character asks for a group. Entries are
		// never cleared, so assertBubble only looks at the newest one.
		controller.addShowMessageListener(group -> bubbles.add(
				new String[] { group, field(world().getMessageLayer(), "messageToShow") }));
		// A character that still holds its crate comes to rest as Boxed, otherwise as Idle.
		// Waiting for that lets the crate drop finish before a test acts.
		CharacterState still = state().getCharacterHasCrate() ? CharacterState.Boxed : CharacterState.Idle;
		framesUntil(() -> controller.getCharacterState() == still);
		// Clearing here makes playedSounds indices count from the first action after the screen
		// settles; after the restart in the adoption test, crate-open is 0 again and the plain
		// feed is 1.
		game.playedSounds.clear();
	}

	private void framesUntil(BooleanSupplier condition) {
		// At most 600 frames, about 9.6 s of game time; the loop stops as soon as the condition
		// holds, and the assertion below reports a wait that never ended.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		assertTrue("the game never got there", condition.getAsBoolean());
	}

	private GameState state() {
		return field(game.getApplicationListener(), "gameState");
	}

	private MainScreenWorld world() {
		return field(game.getApplicationListener(), "world");
	}

	private String applyLabel() {
		// View 20 is the apply button clicked in apply(); its label names the supply it uses next,
		// such as "Open Crate", "Feed" or "Adopt".
		return text(game, 20);
	}

	/** Taps the apply button and plays frames until the supply is used up and the tube is still. */
	private void apply() {
		game.findViewById(20).performClick();
		// Without this check, a click that started nothing would let the wait below pass at once,
		// and apply() would silently do nothing.
		assertTrue(controller.getActivityCurrentlyInProgress() != null);
		// Waiting for the tube animation as well as the activity means the next apply() or
		// assertion sees the tube at rest.
		framesUntil(() -> controller.getActivityCurrentlyInProgress() == null
				&& !(Boolean) field(world().getTubeLayer(), "renderOpenTubeAnimation"));
	}

	/** The word bubble shows a message of the group the character asked for. */
	private void assertBubble(String group) {
		String[] last = bubbles.get(bubbles.size() - 1);
		assertEquals(group, last[0]);
		// Only membership can be checked, since the test does not fix which of the group's
		// messages the bubble took.
		assertTrue(last[1], MessageFactory.getInstance().getMessagesGroup(group).contains(last[1]));
	}

	@Test
	public void mainScreenShowsTheCharacterAndTurnsPointsIntoSupplies() {
		play();
		// The seed's 150 points buy three 50-point supplies after the first crate.
		CharacterRenderer view = field(game.getApplicationListener(), "view");
		assertEquals("mung", view.getModel().getCharacterId());
		Array<ActivityItemBase> tube = field(world().getTubeLayer(), "characterActivitiesInTube");
		// The crate plus the three supplies the seed's 150 points bought, which are earned indices
		// 0 to 3, so the next earned index is 4 and 150 - 3 × 50 leaves 0 points.
		assertEquals(4, tube.size);
		assertTrue(tube.first() instanceof OpenCrateActivity);
		assertEquals(Integer.valueOf(4), GameState.readFromFile(app).getEarnedActivityIndex());
		assertEquals(Integer.valueOf(0), PointsState.readFromFile(app).getAccumulatedGamePoints());
		assertEquals("Open Crate", applyLabel());
		assertEquals("Ready to open a crate!", text(game, 5050));
	}

	@Test
	public void pointsLostTakeSuppliesBackOutOfTheTube() {
		// The earlier visit earned 4 supplies and used none. Once the seed's 150 points are in the
		// file, they are replaced by -100, which takes two 50-point supplies back: earned index 4
		// becomes 2 and no points are left.
		watch(enterGameWith(state -> {
			reach(state, 4, 0);
			waitUntil(() -> PointsState.readFromFile(app) != null && PointsState.readFromFile(app).getAccumulatedGamePoints() == 150);
			PointsState points = PointsState.readFromFile(app);
			points.setAccumulatedGamePoints(-100);
			points.saveToFile(app);
		}));
		Array<ActivityItemBase> tube = field(world().getTubeLayer(), "characterActivitiesInTube");
		assertEquals(2, tube.size);
		assertEquals(Integer.valueOf(2), GameState.readFromFile(app).getEarnedActivityIndex());
		assertEquals(Integer.valueOf(0), PointsState.readFromFile(app).getAccumulatedGamePoints());
	}

	@Test
	public void suppliesOpenTheCrateFeedGiveAGiftAndAdoptTheCharacter() {
		play();
		// The crate fell from above the screen onto the ground line (y 70) under Box2D.
		CharacterRenderer view = field(game.getApplicationListener(), "view");
		assertEquals(AnimationActivityState.FINISHED, controller.getDropBoxActivityStateState());
		// The renderer gives the box's centre, so it rests half the texture's height above the
		// ground line; a 40-pixel box gives y 90, within 3.
		assertEquals(70 + ((Texture) field(view, "box")).getHeight() / 2f, view.getDroppedBoxPosition().y, 3);

		apply();
		assertEquals(Arrays.asList(AUDIO + "crate-open.wav"), game.playedSounds);
		assertEquals(CharacterState.Idle, controller.getCharacterState());
		assertEquals(AnimationActivityState.DESTROYED, controller.getDropBoxActivityStateState());
		assertEquals(false, state().getCharacterHasCrate());
		assertEquals("Feed", applyLabel());

		apply();
		assertEquals(AUDIO + "feed-grow.wav", game.playedSounds.get(1));
		assertBubble("feeding");
		// Mung's first feed carries a grow factor of 0.7, and the state and the rendered model
		// both take that value as their scale.
		assertEquals(0.7f, state().getCharacterScale(), 0.001f);
		assertEquals(0.7f, view.getModel().getEffectiveScaleX(), 0.001f);

		apply();
		assertEquals(AUDIO + "gift-pop.wav", game.playedSounds.get(2));
		assertBubble("gift");
		assertEquals(true, state().getCharacterHasGift());

		// Adopting collects mung, saves to the server and starts the screen again with the next one.
		PointsState points = PointsState.readFromFile(app);
		// The 100 points are turned into supplies after the restart, at 50 each: slerm's crate at
		// index 4 and a feed at index 5.
		points.setAccumulatedGamePoints(100);
		points.saveToFile(app);
		apply();
		assertEquals(AUDIO + "add-to-collection.wav", game.playedSounds.get(3));
		assertEquals(Collections.singletonList("mung"), state().getCollectedCharacters());
		assertEquals("slerm", state().getCurrentCharacterType());
		// Adopting starts a new AbriizlingsActivity, so the controller, game and sound list must
		// be bound to it again.
		watch(await(AbriizlingsActivity.class));
		JsonObject saved = patientOnServer().getAsJsonObject("game_states").getAsJsonObject("1");
		assertEquals("slerm", saved.get("currentCharacterType").getAsString());
		assertEquals("mung", saved.getAsJsonArray("collectedCharacters").get(0).getAsString());
		assertEquals("slerm", ((CharacterRenderer) field(game.getApplicationListener(), "view")).getModel().getCharacterId());

		// Slerm's 100 points bought its crate and a plain feed, which does not grow it.
		apply();
		assertEquals("Feed", applyLabel());
		apply();
		assertEquals(AUDIO + "feed-no-grow.wav", game.playedSounds.get(1));
		assertBubble("feeding");
		// A plain feed leaves slerm at its starting scale. Index 6 comes after mung's four
		// supplies and slerm's crate and feed.
		assertEquals(0.33f, state().getCharacterScale(), 0.001f);
		assertEquals(Integer.valueOf(6), state().getActivityIndex());
	}

	@Test
	public void adoptingTheLastCharacterWinsTheGame() {
		watch(enterGameWith(state -> {
			// Every type except spin is collected first, so adopting spin is the last adoption.
			for (String type : state.getCharacterTypes()) {
				if (!type.equals("spin")) {
					state.addCollectedCharacter(type);
				}
			}
			state.setCurrentCharacterType("spin");
			state.setCharacterHasCrate(false);
			// Index 273 is the last supply in the collection and is spin's adoption; 274 earned
			// with 273 used leaves exactly that one in the tube.
			reach(state, 274, 273);
		}));
		assertEquals("Adopt", applyLabel());

		apply();
		assertEquals(AUDIO + "add-to-collection.wav", game.playedSounds.get(0));
		assertEquals("spin", state().getCurrentCharacterType());
		assertEquals(40, state().getCollectedCharacters().size());
		assertTrue(state().isGameWinner());
		watch(await(AbriizlingsActivity.class));
		assertEquals("Congratulations!!! You are a game winner!!!", field(world().getMessageLayer(), "messageToShow"));
		assertEquals("Congratulations! You have collected them all!", text(game, 5050));
		assertEquals(0.7f, state().getCharacterScale(), 0.001f);
	}

	@Test
	public void characterAnswersPokePetAndShake() {
		// The sensor must be added before play(), because the backend looks up the accelerometer
		// and registers its listener in onResume.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
		sensors.addSensor(accelerometer);
		play();
		// Opening the crate first leaves the character Idle rather than Boxed, so it can answer
		// touches.
		apply();
		game.playedSounds.clear();
		CharacterRenderer view = field(game.getApplicationListener(), "view");
		Rectangle body = view.getCharacterBodyDimensions();
		int x = (int) (body.x + body.width / 2);
		// The game's y axis points up and the view's points down, so the body's centre is flipped
		// against the 480-pixel height.
		int y = (int) (480 - body.y - body.height / 2);

		tap(game, x, y);
		assertEquals(CharacterState.Jump, controller.getCharacterState());
		framesUntil(() -> controller.getCharacterState() == CharacterState.Idle);
		assertBubble("interaction");

		// A 30-pixel sideways drag between down and up counts as a pet; the tap above, which did
		// not move, counted as a poke.
		touch(game, MotionEvent.ACTION_DOWN, x - 15, y);
		touch(game, MotionEvent.ACTION_MOVE, x + 15, y);
		touch(game, MotionEvent.ACTION_UP, x + 15, y);
		assertEquals(CharacterState.Pet, controller.getCharacterState());
		framesUntil(() -> controller.getCharacterState() == CharacterState.Idle);
		assertBubble("interaction");

		// A z reading of 20 then a resting 9.8, with one frame in between so the game can read the
		// peak, counts as a shake.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 20 }).build());
		frames(1);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		framesUntil(() -> controller.getCharacterState() == CharacterState.Idle);
		assertBubble("encouragement");
		assertEquals(Arrays.asList(AUDIO + "poke.wav", AUDIO + "pet.wav", AUDIO + "cute-giggle.wav"), game.playedSounds);

		// A tap beside the character does nothing.
		tap(game, 5, 5);
		assertEquals(CharacterState.Idle, controller.getCharacterState());
	}
}
