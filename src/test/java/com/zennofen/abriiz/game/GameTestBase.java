package com.zennofen.abriiz.game;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.AppTestBase;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharactersFactory;

/**
 * The game reached as a user does: signed in, from the home screen's game button. Screens the
 * game starts come up as Android brings them, the one left behind paused and stopped.
 */
public abstract class GameTestBase extends AppTestBase {

	private ActivityController<? extends Activity> shown;

	/** Signs in, opens the home screen and taps the game button once the patient shows it. */
	protected void enterGame() {
		CharactersFactory.setInstanceToNull();
		signIn("asthma");
		Abriiz home = launch();
		View button = home.findViewById(R.id.abriizlingsGameButtonContainer);
		waitUntil(() -> button.getVisibility() == View.VISIBLE);
		while (nextStarted() != null) {
		}
		button.performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
	}

	/** Brings up the screen the app started last (of this class), leaving the one shown before. */
	protected <T extends Activity> T show(Class<T> activityClass) {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		if (!activityClass.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getName() + " to start, got " + intent);
		}
		if (shown != null) {
			shown.pause().stop();
		}
		shown = Robolectric.buildActivity(activityClass, intent).setup();
		idle();
		return activityClass.cast(shown.get());
	}

	/** Renders n frames of the game shown. */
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
