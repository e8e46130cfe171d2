package com.zennofen.abriiz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

/**
 * Goals. The seed's goals come out as two current ones (Movie night, 50 of 200 points; Trip
 * to the park, a reminder), one completed and one missed.
 */
public class GoalsTest extends AppTestBase {

	private Goals goals(Abriiz home) {
		// The Goals row, around its label, has the layout's onClick.
		((View) home.findViewById(R.id.textView2).getParent()).performClick();
		Goals goals = next(Goals.class);
		waitUntil(() -> ((ViewGroup) goals.findViewById(R.id.current_goals_list)).getChildCount() > 0);
		return goals;
	}

	@Test
	public void goalsFromServerLandInCurrentCompletedAndMissed() {
		signIn("asthma");
		Goals goals = goals(launch());
		ViewGroup current = (ViewGroup) goals.findViewById(R.id.current_goals_list);
		assertEquals(2, current.getChildCount());
		// A points goal shows its points instead of the message a reminder goal shows.
		assertEquals("Movie night", text(current.getChildAt(0), R.id.heading));
		assertEquals(View.GONE, current.getChildAt(0).findViewById(R.id.description).getVisibility());
		assertEquals("Trip to the park", text(current.getChildAt(1), R.id.heading));
		assertEquals(View.VISIBLE, current.getChildAt(1).findViewById(R.id.description).getVisibility());
		ViewGroup completed = (ViewGroup) goals.findViewById(R.id.completed_goals_list);
		assertEquals(1, completed.getChildCount());
		assertEquals("New book", text(completed.getChildAt(0), R.id.heading));
		ViewGroup missed = (ViewGroup) goals.findViewById(R.id.missed_goals_list);
		assertEquals(1, missed.getChildCount());
		assertEquals("Pizza dinner", text(missed.getChildAt(0), R.id.heading));
	}

	@Test
	public void noGoalsShowsTheThemeMessageAndNoAward() throws Exception {
		// The server starts again from its present state with the goals taken out.
		JsonObject state = server.getState();
		state.getAsJsonArray("patients").get(0).getAsJsonObject().remove("goals");
		File seed = File.createTempFile("seed", ".json");
		Files.write(seed.toPath(), state.toString().getBytes(UTF_8));
		System.setProperty("abriiz.server.seed", seed.getPath());
		try {
			server.reset();
		} finally {
			System.clearProperty("abriiz.server.seed");
			seed.delete();
		}

		signIn("asthma");
		Abriiz home = launch();
		Goals goals = goals(home);
		ViewGroup current = (ViewGroup) goals.findViewById(R.id.current_goals_list);
		assertEquals(app.getString(R.string.theme_no_goals_message), ((TextView) current.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, goals.findViewById(R.id.CompletedGoalsTitle).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.award_view).getVisibility());
	}
}
