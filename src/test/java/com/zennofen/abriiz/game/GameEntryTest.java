package com.zennofen.abriiz.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizXStream;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.core.AbriizAccountLight;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.intro.IntroductionActivity;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

/** The home screen's game button, the game-state sync behind it and the screen it opens. */
public class GameEntryTest extends GameTestBase {

	private JsonObject savedState() {
		JsonObject states = server.getState().getAsJsonArray("patients").get(0).getAsJsonObject()
				.getAsJsonObject("game_states");
		return states == null ? null : states.getAsJsonObject("1");
	}

	private int logo(Abriiz home) {
		return shadowOf(((ImageView) home.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstVisitShowsTheIntroductionAndLaterVisitsLoadTheSavedStateIntoTheGame() {
		Abriiz home = enterGame();
		assertEquals(R.drawable.abriizlings_normal_logo, logo(home));
		IntroductionActivity intro = show(IntroductionActivity.class);
		// The server had no state for game choice 1: it answered the defaults, now the local file.
		assertTrue(savedState() != null);
		assertFalse(GameState.readFromFile(app).getUserHasSeenStory());

		for (int page = 2; page <= 4; page++) {
			intro.findViewById(R.id.introContinueButton).performClick();
		}
		assertEquals(View.VISIBLE, intro.findViewById(R.id.introImage4).getVisibility());
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.introImage1).getVisibility());
		assertNull(shadowOf(app).peekNextStartedActivity());
		intro.findViewById(R.id.introContinueButton).performClick();
		assertTrue(GameState.readFromFile(app).getUserHasSeenStory());
		Intent started = shadowOf(app).peekNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		assertEquals(USERNAME, ((AbriizAccountLight) started.getSerializableExtra("logon_user_info")).getUserName());

		// Leaving the game saves the changed state to the server.
		AbriizlingsActivity game = show(AbriizlingsActivity.class);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home = ready(show(Abriiz.class));
		waitUntil(() -> savedState().get("userHasSeenStory").getAsBoolean());

		// Without the local file (as after logging out) the next visit loads it back and skips the story.
		GameState.deleteFile(app);
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		show(AbriizlingsActivity.class);
		assertTrue(GameState.readFromFile(app).getUserHasSeenStory());
		assertEquals(Integer.valueOf(4), GameState.readFromFile(app).getEarnedActivityIndex());
	}

	@Test
	public void cardlingsPatientGetsItsOwnButtonAndGameOfflineAndNoChoiceHidesTheButton() throws Exception {
		signIn("asthma");
		Patient patient = new Patient();
		patient.getBasicInformation().getGame().setGameChoice(2);
		FileOutputStream out = app.openFileOutput("settings.xml", Context.MODE_PRIVATE);
		out.write(AbriizXStream.toXML(patient).getBytes());
		out.close();
		new PointsState().saveToFile(app);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		Abriiz home = home();
		assertEquals(R.drawable.cardlings_normal_logo, logo(home));
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		// Offline, a new default state is made for the card game.
		IntroductionActivity intro = show(IntroductionActivity.class);
		assertTrue(app.getFileStreamPath("cardlingsState.xml").exists());
		assertFalse(app.getFileStreamPath("abriizlingsState.xml").exists());
		assertEquals(R.drawable.game_story_cardlings_part_1,
				shadowOf(((ImageView) intro.findViewById(R.id.introImage1)).getDrawable()).getCreatedFromResId());
		for (int page = 1; page <= 4; page++) {
			intro.findViewById(R.id.introContinueButton).performClick();
		}
		AbriizlingsActivity game = show(AbriizlingsActivity.class);
		assertEquals("aeiamonds", ((CharacterRenderer) field(game.getApplicationListener(), "view")).getModel().getCharacterId());
		assertEquals("Open Pack", ((Button) game.findViewById(20)).getText().toString());
		assertEquals("My Deck", ((Button) game.findViewById(21)).getText().toString());
		assertTrue(game.playedSounds.contains("Cardlings/Audio/secondary-drip-pop.wav"));
		assertNull(savedState());

		patient.getBasicInformation().getGame().setGameChoice(0);
		View button = home.findViewById(R.id.abriizlingsGameButtonContainer);
		home.showGameButton(patient, button);
		assertEquals(View.GONE, button.getVisibility());
	}
}
