package com.zennofen.abriiz.game;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import com.badlogic.gdx.Gdx;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.about.AboutAbriizlingsActivity;
import com.zennofen.abriiz.game.screens.collection.CollectionActivity;
import com.zennofen.abriiz.game.screens.collection.CollectionItemActivity;
import com.zennofen.abriiz.game.screens.intro.IntroductionActivity;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;
import com.zennofen.abriiz.game.screens.share.ShareScreenActivity;
import com.zennofen.abriiz.game.screens.story.CharacterStoryActivity;

public class ExploreTest extends GameTestBase {
	@Test
	public void explore() {
		long t0 = System.currentTimeMillis();
		enterGame();
		IntroductionActivity intro = show(IntroductionActivity.class);
		for (int k = 0; k < 4; k++) intro.findViewById(R.id.introContinueButton).performClick();
		AbriizlingsActivity game = show(AbriizlingsActivity.class);
		Button apply = (Button) game.findViewById(20);
		CharacterController c = field(game.getApplicationListener(), "controller");
		java.util.List<String> msgs = new java.util.ArrayList<>();
		c.addShowMessageListener(msgs::add);
		apply.performClick(); frames(60);
		game.playedSounds.clear();
		Gdx.input.getInputProcessor().touchDown(215, 370, 0, 0);
		Gdx.input.getInputProcessor().touchUp(215, 370, 0, 0);
		System.out.println("tap0 " + c.getCharacterState() + " " + game.frames);
		for (int k = 0; k < 5; k++) { long u = android.os.SystemClock.uptimeMillis(); frames(1); System.out.println("tap " + (android.os.SystemClock.uptimeMillis() - u) + " " + c.getCharacterState() + " " + game.frames + game.playedSounds + msgs); }
		frames(120);
		System.out.println("after tap " + c.getCharacterState());
		Gdx.input.getInputProcessor().touchDown(200, 360, 0, 0);
		Gdx.input.getInputProcessor().touchDragged(235, 360, 0);
		Gdx.input.getInputProcessor().touchUp(235, 360, 0, 0);
		frames(2);
		System.out.println("swipe " + c.getCharacterState() + " " + game.playedSounds + msgs);
		frames(120);
		System.out.println("after swipe " + c.getCharacterState());
		game.accelerometer[1] = 20; frames(2); game.accelerometer[1] = 0;
		System.out.println("shake " + c.getCharacterState() + " " + game.playedSounds + msgs);
		frames(200);
		System.out.println("after shake " + c.getCharacterState());
		for (int i = 0; i < 3; i++) { apply.performClick(); frames(60); }
		System.out.println("t=" + (System.currentTimeMillis() - t0) + " state " + c.getCharacterState() + " " + game.playedSounds + msgs);
		AbriizlingsActivity game2 = show(AbriizlingsActivity.class);
		System.out.println("t=" + (System.currentTimeMillis() - t0) + " game2 " + ((Button) game2.findViewById(20)).getText() + " " + ((TextView) game2.findViewById(5050)).getText());
		game2.findViewById(2020).performClick();
		AboutAbriizlingsActivity about = show(AboutAbriizlingsActivity.class);
		System.out.println("about " + ((TextView) about.findViewById(R.id.aboutHeaderTextView)).getText());
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AbriizlingsActivity game3 = show(AbriizlingsActivity.class);
		game3.findViewById(21).performClick();
		frames(2);
		CollectionActivity coll = show(CollectionActivity.class);
		GridView grid = (GridView) coll.findViewById(R.id.collectionGridView);
		System.out.println("grid " + grid.getAdapter().getCount() + " title " + ((TextView) coll.findViewById(R.id.collectionTitleTextView)).getText());
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CollectionItemActivity item = show(CollectionItemActivity.class);
		frames(60);
		System.out.println("item frames " + item.frames + " sounds " + item.playedSounds);
		item.findViewById(26).performClick();
		CharacterStoryActivity story = show(CharacterStoryActivity.class);
		System.out.println("story " + ((TextView) story.findViewById(R.id.StoryTitleTextView)).getText() + ": " + ((TextView) story.findViewById(R.id.StoryTextView)).getText());
		story.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		item = show(CollectionItemActivity.class);
		item.findViewById(25).performClick();
		ShareScreenActivity share = show(ShareScreenActivity.class);
		ListView list = (ListView) share.findViewById(R.id.shareList);
		waitUntil(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		System.out.println("partners " + list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 0);
		share.findViewById(R.id.sendButton).performClick();
		waitUntil(() -> { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d != null && !(d instanceof android.app.ProgressDialog) && d.isShowing(); });
		System.out.println("dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " / " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("server shares " + server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("shares"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		System.out.println("next " + nextStarted());
		System.out.println("t=" + (System.currentTimeMillis() - t0));
	}
}
