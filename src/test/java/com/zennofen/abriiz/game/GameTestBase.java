package com.zennofen.abriiz.game;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.AppTestBase;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizXStream;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.intro.IntroductionActivity;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

/**
 * The game reached as a user does: signed in, from the home screen's game button.
 */
public abstract class GameTestBase extends AppTestBase {

	@Before
	public void forgetCharacters() {
		// The factory keeps the character set of the game choice it was first built for.
		CharactersFactory.setInstanceToNull();
	}

	/** Leaves the game screen still running, as Android pauses it, and waits for its sync. */
	@After
	public void leaveGame() {
		leave();
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitUntil(() -> done[0]);
	}

	/** Waits for the home screen to show the patient's game button. */
	protected Abriiz ready(Abriiz home) {
		waitUntil(() -> home.findViewById(R.id.abriizlingsGameButtonContainer).getVisibility() == View.VISIBLE);
		while (nextStarted() != null) {
			// screens the home screen started on its own (none is brought up)
		}
		return home;
	}

	/** Signs in and taps the game button on the home screen. */
	protected Abriiz enterGame() {
		Abriiz home = ready(home());
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		return home;
	}

	/**
	 * Signs in and enters the game with the state an earlier visit left in the file (after the
	 * introduction); the sync sends it to the server first.
	 */
	protected AbriizlingsActivity enterGameWith(Consumer<GameState> earlierVisit) {
		Abriiz home = ready(home());
		GameState state = new GameState();
		state.setUserHasSeenStory(true);
		earlierVisit.accept(state);
		state.saveToFile(app);
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		return await(AbriizlingsActivity.class);
	}

	/** Moves the state on to the given earned and used supply indices. */
	protected static void reach(GameState state, int earned, int used) {
		while (state.getEarnedActivityIndex() < earned) {
			state.incrementEarnedActivityIndex();
		}
		while (state.getActivityIndex() < used) {
			state.incrementActivityIndex();
		}
	}

	/** A first visit: through the introduction's four pages to the main screen. */
	protected AbriizlingsActivity firstVisit() {
		enterGame();
		IntroductionActivity intro = await(IntroductionActivity.class);
		for (int page = 1; page <= 4; page++) {
			intro.findViewById(R.id.introContinueButton).performClick();
		}
		return await(AbriizlingsActivity.class);
	}

	/** Stores a patient with this game choice, as the patient sync does. */
	protected Patient choose(int choice) throws IOException {
		Patient patient = new Patient();
		patient.getBasicInformation().getGame().setGameChoice(choice);
		FileOutputStream out = app.openFileOutput("settings.xml", Context.MODE_PRIVATE);
		out.write(AbriizXStream.toXML(patient).getBytes());
		out.close();
		AbriizApplication.setPatientGameChoiceText();
		return patient;
	}

	/** The device's back key, pressed on a game screen. */
	protected static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A touch of the game's own view at (x, y): the view the backend added to gameParentLayout first. */
	protected static void touch(Activity game, int action, int x, int y) {
		ViewGroup parent = (ViewGroup) game.findViewById(R.id.gameParentLayout);
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		((ViewGroup) parent.getChildAt(parent.getChildCount() - 1)).getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up at (x, y) on the game's view. */
	protected static void tap(Activity game, int x, int y) {
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		touch(game, MotionEvent.ACTION_UP, x, y);
	}

	/** Renders n frames of the game in front. */
	protected void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * n));
	}

	/** A field of the game's own objects (its controller, world, state) that no getter shows. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
