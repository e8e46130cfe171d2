package com.zennofen.abriiz.game;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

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

	/** Signs in, opens the home screen and taps the game button once the patient shows it. */
	protected Abriiz enterGame() {
		signIn("asthma");
		Abriiz home = launch();
		View button = home.findViewById(R.id.abriizlingsGameButtonContainer);
		waitUntil(() -> button.getVisibility() == View.VISIBLE);
		while (nextStarted() != null) {
			// screens started before the tap (none are brought up)
		}
		button.performClick();
		return home;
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
