/*
 * Tests the home screen's game button. Covered are the logo it shows for the patient's game
 * choice, how game state is fetched from the server or created without it, the introduction shown
 * until the story has been seen, and the state written back when the game is left. savedState()
 * reads the server's stored state for game choice 1, so null there means nothing was saved under
 * that choice.
 */
package com.zennofen.abriiz.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.R;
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
		JsonObject states = patientOnServer().getAsJsonObject("game_states");
		// Null both when the patient has no game_states at all and when choice 1 has none.
		return states == null ? null : states.getAsJsonObject("1");
	}

	private int logo(Abriiz home) {
		// The logo is compared by the drawable resource it was created from.
		return shadowOf(((ImageView) home.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstVisitShowsTheIntroductionAndLaterVisitsLoadTheSavedStateIntoTheGame() {
		Abriiz home = enterGame();
		assertEquals(R.drawable.abriizlings_normal_logo, logo(home));
		IntroductionActivity intro = await(IntroductionActivity.class);
		// The server had no state for game choice 1: it answered the defaults, now the local file.
		assertTrue(savedState() != null);
		assertFalse(GameState.readFromFile(app).getUserHasSeenStory());

		// The introduction opens on page 1. Three clicks reach page 4, and the fourth click,
		// below, leaves it.
		for (int page = 2; page <= 4; page++) {
			intro.findViewById(R.id.introContinueButton).performClick();
		}
		assertEquals(View.VISIBLE, intro.findViewById(R.id.introImage4).getVisibility());
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.introImage1).getVisibility());
		// Still on the last page, so no game screen has started yet.
		assertNull(shadowOf(app).peekNextStartedActivity());
		intro.findViewById(R.id.introContinueButton).performClick();
		assertTrue(GameState.readFromFile(app).getUserHasSeenStory());
		Intent started = shadowOf(app).peekNextStartedActivity();
		// The masked flag shows the game screen starts with NO_HISTORY, which keeps it off the
		// back stack once left.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		// The signed-in account is passed to the game as a serializable extra.
		assertEquals(USERNAME, ((AbriizAccountLight) started.getSerializableExtra("logon_user_info")).getUserName());

		// Leaving the game saves the changed state to the server.
		AbriizlingsActivity game = await(AbriizlingsActivity.class);
		back(game);
		home = ready(await(Abriiz.class));
		// The upload completes only after the game is left, so the test waits until the server
		// shows the story as seen.
		waitUntil(() -> savedState().get("userHasSeenStory").getAsBoolean());
		// The local dirty flag stays out of what is sent.
		assertFalse(savedState().has("isDirty"));

		// Without the local file (as after logging out) the next visit loads it back and skips the story.
		GameState.deleteFile(app);
		// With no local file, the state is loaded from the server. Since the story was seen, the
		// game opens directly, with the saved earned activity index of 4.
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		await(AbriizlingsActivity.class);
		assertTrue(GameState.readFromFile(app).getUserHasSeenStory());
		assertEquals(Integer.valueOf(4), GameState.readFromFile(app).getEarnedActivityIndex());
	}

	@Test
	public void cardlingsPatientGetsItsOwnButtonAndGameOfflineAndNoChoiceHidesTheButton() throws Exception {
		signIn("asthma");
		// Game choice 2 selects the card game, whose logo, state file and assets are checked
		// below. The empty points state and the missing network are both set before launch.
		Patient patient = choose(2);
		new PointsState().saveToFile(app);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		Abriiz home = ready(launch());
		assertEquals(R.drawable.cardlings_normal_logo, logo(home));
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		// Offline, a new default state is made for the card game.
		IntroductionActivity intro = await(IntroductionActivity.class);
		// Each game keeps its own state file, and only the card game's is written.
		assertTrue(app.getFileStreamPath("cardlingsState.xml").exists());
		assertFalse(app.getFileStreamPath("abriizlingsState.xml").exists());
		assertEquals(R.drawable.game_story_cardlings_part_1,
				shadowOf(((ImageView) intro.findViewById(R.id.introImage1)).getDrawable()).getCreatedFromResId());
		// Four clicks here go from page 1 through page 4 and then leave the introduction.
		for (int page = 1; page <= 4; page++) {
			intro.findViewById(R.id.introContinueButton).performClick();
		}
		AbriizlingsActivity game = await(AbriizlingsActivity.class);
		assertEquals("aeiamonds", ((CharacterRenderer) field(game.getApplicationListener(), "view")).getModel().getCharacterId());
		assertEquals("Open Pack", text(game, 20));
		assertEquals("My Deck", text(game, 21));
		assertTrue(game.playedSounds.contains("Cardlings/Audio/secondary-drip-pop.wav"));
		// Offline, nothing was stored on the server under choice 1.
		assertNull(savedState());

		// With game choice 0, showGameButton hides the button.
		patient.getBasicInformation().getGame().setGameChoice(0);
		View button = home.findViewById(R.id.abriizlingsGameButtonContainer);
		home.showGameButton(patient, button);
		assertEquals(View.GONE, button.getVisibility());
	}
}
