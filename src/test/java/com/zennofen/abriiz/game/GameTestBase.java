package com.zennofen.abriiz.game;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.AppTestBase;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.intro.IntroductionActivity;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

/**
 * The game reached as a user does: signed in, from the home screen's game button.
 */
public abstract class GameTestBase extends AppTestBase {

	private Activity shownLast;

	@Before
	public void forgetCharacters() {
		// The factory keeps the character set of the game choice it was first built for.
		CharactersFactory.setInstanceToNull();
	}

	/** Leaves a main game screen still running, as Android pauses it, and waits for its sync. */
	@After
	public void leaveGame() {
		if (shownLast instanceof AbriizlingsActivity) {
			((AbriizlingsActivity) shownLast).getApplicationListener().pause();
		}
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

	/** Opens the home screen and waits for the patient's game button. */
	protected Abriiz home() {
		return ready(launch());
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
		signIn("asthma");
		Abriiz home = home();
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		return home;
	}

	/**
	 * Signs in and enters the game with the state an earlier visit left in the file (after the
	 * introduction); the sync sends it to the server first.
	 */
	protected AbriizlingsActivity enterGameWith(Consumer<GameState> earlierVisit) {
		signIn("asthma");
		Abriiz home = home();
		GameState state = new GameState();
		state.setUserHasSeenStory(true);
		earlierVisit.accept(state);
		state.saveToFile(app);
		home.findViewById(R.id.abriizlingsGameButtonContainer).performClick();
		return show(AbriizlingsActivity.class);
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
		IntroductionActivity intro = show(IntroductionActivity.class);
		for (int page = 1; page <= 4; page++) {
			intro.findViewById(R.id.introContinueButton).performClick();
		}
		return show(AbriizlingsActivity.class);
	}

	/** Waits for the app to start a screen of this class and brings it up. */
	protected <T extends Activity> T show(Class<T> activityClass) {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		T activity = next(activityClass);
		shownLast = activity;
		return activity;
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
