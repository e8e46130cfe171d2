package com.zennofen.abriiz.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.content.Context;

import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;
import com.zennofen.abriiz.game.simulation.AwardSchemeFactory;
import com.zennofen.abriiz.game.simulation.FeedAndScaleActivity;

/** The rules the game rests on: supplies bought with points, the order of supplies, the saved state. */
public class GameRulesTest extends GameTestBase {

	/** How many supplies the points buy from this earned index on, and the points left. */
	private String buy(int earnedIndex, int points) {
		GameState state = new GameState();
		reach(state, earnedIndex, 0);
		PointsState pointsState = new PointsState();
		pointsState.setAccumulatedGamePoints(points);
		int items = points >= 0 ? pointsState.calculateEarnedActivityItems(app, state)
				: pointsState.calculateRemovedActivityItems(app, state);
		return items + " left " + pointsState.getAccumulatedGamePoints();
	}

	@Test
	public void pointsBuySuppliesAtTheCostOfTheirStage() throws Exception {
		choose(1);
		assertEquals("2 left 20", buy(1, 120));
		// 50 each up to index 24, then 150, 300 from index 109 and 500 from index 193.
		assertEquals("2 left 80", buy(23, 180));
		assertEquals("2 left 0", buy(108, 450));
		assertEquals("2 left 0", buy(192, 800));
		assertEquals("1 left 500", buy(276, 1000));
		// Points lost take supplies back at the price they were bought for, whole ones only.
		assertEquals("-2 left 0", buy(26, -200));
		assertEquals("0 left -30", buy(5, -30));
	}

	@Test
	public void suppliesFollowEachCharactersStagesThroughTheWholeList() {
		firstVisit();
		GameState state = GameState.readFromFile(app);
		AwardSchemeFactory scheme = AwardSchemeFactory.getInstance(state.getCharactersList(), state.getCharacterTypes());
		List<String> order = new ArrayList<String>();
		for (int i = 0; i <= 10; i++) {
			ActivityItemBase activity = scheme.getCharacterActivity(i);
			order.add(activity.getActivityType() + (activity instanceof FeedAndScaleActivity
					? " " + ((FeedAndScaleActivity) activity).getGrowFactor() : ""));
		}
		// mung has three stages; slerm, like most, seven.
		assertEquals(Arrays.asList("open", "feed 0.7", "gift", "adopt", "open", "feed", "feed 0.5", "feed", "feed 0.7",
				"gift", "adopt"), order);
		assertEquals(Integer.valueOf(273), scheme.getLastActivityIndexInCollection());
		assertNull(scheme.getCharacterActivity(274));
	}

	@Test
	public void stateIsSavedPerGameAndItsIndicesNeverRunAhead() throws Exception {
		choose(2);
		GameState cards = new GameState();
		assertEquals("aeiamonds", cards.getCurrentCharacterType());
		assertEquals(40, cards.getCharacterTypes().length);
		cards.incrementActivityIndex();
		cards.incrementActivityIndex();
		assertEquals(Integer.valueOf(1), cards.getActivityIndex());
		cards.decrementEarnedActivityIndex();
		assertEquals("0/0", cards.getActivityIndex() + "/" + cards.getEarnedActivityIndex());
		cards.addCollectedCharacter("aeiamonds");
		assertTrue(cards.isGameWinner());
		cards.saveToFile(app);
		assertTrue(app.getFileStreamPath("cardlingsState.xml").exists());

		choose(1);
		assertNull(GameState.readFromFile(app));
		GameState mung = new GameState();
		mung.setCharacterScale(0.7f);
		mung.saveToFile(app);
		GameState read = GameState.readFromFile(app);
		assertEquals(Float.valueOf(0.7f), read.getCharacterScale());
		assertTrue(read.isDirty());

		choose(2);
		assertEquals(Arrays.asList("aeiamonds"), GameState.readFromFile(app).getCollectedCharacters());

		// A file that cannot be read is dropped, so the next sync starts afresh.
		FileOutputStream out = app.openFileOutput("cardlingsState.xml", Context.MODE_PRIVATE);
		out.write("<GameState><characterScale>big".getBytes());
		out.close();
		assertNull(GameState.readFromFile(app));
		assertFalse(app.getFileStreamPath("cardlingsState.xml").exists());
	}
}
