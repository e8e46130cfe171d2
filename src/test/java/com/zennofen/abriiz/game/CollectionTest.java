/*
 * Tests the screens around the game's main screen: the about page, the collection grid, a
 * collected character's own screen with its story, and sharing that character with care partners.
 * Each test starts from gameWithMungCollected(), whose state has one character collected and
 * another being raised. Screens are awaited as they start, and the libGDX renderer is inspected by
 * reflection through field().
 */
package com.zennofen.abriiz.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.math.Rectangle;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharacterController.CharacterState;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.screens.about.AboutAbriizlingsActivity;
import com.zennofen.abriiz.game.screens.collection.CollectionActivity;
import com.zennofen.abriiz.game.screens.collection.CollectionItemActivity;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;
import com.zennofen.abriiz.game.screens.share.ShareScreenActivity;
import com.zennofen.abriiz.game.screens.story.CharacterStoryActivity;

/** The screens around the main game: about, the collection, a collected character, its story and sharing. */
public class CollectionTest extends GameTestBase {

	/** The main screen of a player who has adopted mung and now raises slerm. */
	private AbriizlingsActivity gameWithMungCollected() {
		// enterGameWith applies these changes to the game state before opening the main screen.
		return enterGameWith(state -> {
			state.addCollectedCharacter("mung");
			state.setCurrentCharacterType("slerm");
			reach(state, 4, 4);
		});
	}

	@Test
	public void infoButtonExplainsTheGameAndBackReturnsToIt() {
		AbriizlingsActivity game = gameWithMungCollected();
		// Clicking the view with id 2020 opens the about page, as the next line expects.
		game.findViewById(2020).performClick();
		AboutAbriizlingsActivity about = await(AboutAbriizlingsActivity.class);
		assertEquals("About Abriizlings", text(about, R.id.aboutHeaderTextView));
		// Checks the drawable at index 0, the left one, of the first supply line by the resource
		// it was created from.
		assertEquals(R.drawable.game_activity_item_open, shadowOf(
				((TextView) about.findViewById(R.id.firstSupplyTextView)).getCompoundDrawables()[0]).getCreatedFromResId());
		back(about);
		await(AbriizlingsActivity.class);
	}

	@Test
	public void collectionOpensACollectedCharacterWithItsStoryAndSharesItWithCarePartners() {
		gameWithMungCollected().findViewById(21).performClick();
		CollectionActivity collection = await(CollectionActivity.class);
		assertEquals("Sam's Abriizlings Collection",
				text(collection, R.id.collectionTitleTextView));
		GridView grid = (GridView) collection.findViewById(R.id.collectionGridView);
		// The grid has 40 cells while only one character is collected, so it lists uncollected
		// ones too.
		assertEquals(40, grid.getAdapter().getCount());
		// populateItems lays the adapter's views into the grid so getChildAt returns them.
		shadowOf(grid).populateItems();
		assertEquals("Mung", text(grid.getChildAt(0), R.id.collectionCharcterName));
		// A cell for a character not yet collected shows "???" instead of a name.
		assertEquals("???", text(grid.getChildAt(1), R.id.collectionCharcterName));
		// Waits until the first cell's image is set before any cell is tapped.
		waitUntil(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.collectionCharacterImage)).getDrawable() != null);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Tapping an uncollected cell starts nothing.
		assertNull(shadowOf(app).peekNextStartedActivity());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("mung", shadowOf(app).peekNextStartedActivity().getStringExtra("character_name"));

		// The collected character stands in its room, grown and with its gift, breathing and poked.
		CollectionItemActivity item = await(CollectionItemActivity.class);
		// field reads a private field by reflection. The renderer is held by the activity's
		// application listener.
		CharacterRenderer view = field(item.getApplicationListener(), "view");
		assertEquals("mung", view.getModel().getCharacterId());
		assertTrue((Boolean) field(view, "showGift"));
		// The breathing animation changes the vertical scale from frame to frame, so ten frames
		// later it differs.
		float breath = view.getModel().getEffectiveScaleY();
		frames(10);
		assertTrue(view.getModel().getEffectiveScaleY() != breath);
		Rectangle body = view.getCharacterBodyDimensions();
		// Aims the tap at the body's middle. The rectangle counts y upward from the bottom, taps
		// count downward from the top, and the code takes 480 as the height. For example, a body
		// at y 100 that is 80 high gives y = 480 - 100 - 40 = 340.
		int x = (int) (body.x + body.width / 2), y = (int) (480 - body.y - body.height / 2);
		tap(item, x, y);
		assertEquals(CharacterState.Jump, view.getController().getCharacterState());
		// The most recently played sound is the poke.
		assertEquals("Abriizlings/Audio/poke.wav", item.playedSounds.get(item.playedSounds.size() - 1));

		// The view with id 26 on the character screen opens its story.
		item.findViewById(26).performClick();
		CharacterStoryActivity story = await(CharacterStoryActivity.class);
		assertEquals("Mung", text(story, R.id.StoryTitleTextView));
		assertEquals(CharactersFactory.getInstance().getCharacter("mung").getStory(),
				text(story, R.id.StoryTextView));
		assertTrue(CharactersFactory.getInstance().getCharacter("mung").getStory().startsWith("Mung lives"));
		back(story);
		item = await(CollectionItemActivity.class);
		// Back from the story returns to a character screen for the same character.
		assertEquals("mung", item.getIntent().getStringExtra("character_name"));

		// Offline, sharing stops at once.
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, sharing fails at once with a message and no new screen. The old
		// network is put back right after so the share below can run.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		item.findViewById(25).performClick();
		assertTrue(closeAlert().startsWith("Your Abriizling didn"));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		item.findViewById(25).performClick();
		ShareScreenActivity share = await(ShareScreenActivity.class);
		ListView partners = (ListView) share.findViewById(R.id.shareList);
		waitUntil(() -> partners.getAdapter() != null);
		shadowOf(partners).populateItems();
		assertEquals("Dr. Riley Care", text(partners.getChildAt(1), R.id.sharePresonName));
		share.findViewById(R.id.sendButton).performClick();
		// Sending with nobody ticked is refused with a message.
		assertEquals("Please select at least one person to share with.", closeAlert());
		partners.performItemClick(partners.getChildAt(1), 1, 0);
		// Tapping a partner row switches its icon to the checked drawable.
		assertEquals(R.drawable.checked, shadowOf(
				((ImageView) partners.getChildAt(1).findViewById(R.id.checkBoxIcon)).getDrawable()).getCreatedFromResId());
		share.findViewById(R.id.sendButton).performClick();
		assertEquals("Your share was sent.", closeAlert());
		// The server's first share records the character, the chosen partner by name and the
		// character's full story.
		JsonObject shared = patientOnServer().getAsJsonArray("shares").get(0).getAsJsonObject();
		assertEquals("mung", shared.get("character").getAsString());
		assertEquals("Dr. Riley Care", shared.getAsJsonArray("shared_with").get(0).getAsString());
		assertEquals(CharactersFactory.getInstance().getCharacter("mung").getStory(), shared.get("story").getAsString());
		// Closing the message leaves for the character again.
		assertEquals("mung", await(CollectionItemActivity.class).getIntent().getStringExtra("character_name"));
	}
}
