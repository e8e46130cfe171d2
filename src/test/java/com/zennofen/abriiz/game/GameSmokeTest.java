package com.zennofen.abriiz.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.AbriizXStream;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.game.core.AbriizAccountLight;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameSmokeTest {
	private Context setUpFiles(int choice) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AbriizAccount acc = new AbriizAccount(ctx);
		acc.setUsername("jordan"); acc.setUserCode("abc"); acc.setPatientId("1"); acc.setCondition("asthma");
		Patient p = new Patient();
		p.getBasicInformation().getGame().setGameChoice(choice);
		FileOutputStream out = ctx.openFileOutput("settings.xml", Context.MODE_PRIVATE);
		out.write(AbriizXStream.toXML(p).getBytes()); out.close();
		AbriizApplication.setPatientGameChoiceText();
		GameState gs = new GameState(); gs.setUserHasSeenStory(true); com.zennofen.abriiz.game.characters.CharactersFactory.setInstanceToNull(); gs.addCollectedCharacter(choice == 1 ? "mung" : "aeiamonds"); gs.saveToFile(ctx);
		PointsState ps = new PointsState(); ps.saveToFile(ctx);
		return ctx;
	}

	private Intent intent(Context ctx, Class<?> cls) {
		AbriizAccountLight light = new AbriizAccountLight();
		light.setUserName("jordan"); light.setUserCode("abc"); light.setPatientId("1");
		return new Intent(ctx, cls).putExtra("logon_user_info", light);
	}

	@Test
	public void cardlingsMain() throws Exception {
		Context ctx = setUpFiles(2);
		PointsState ps = new PointsState(); ps.setAccumulatedGamePoints(200); ps.saveToFile(ctx);
		ActivityController<AbriizlingsActivity> c = Robolectric.buildActivity(AbriizlingsActivity.class, intent(ctx, AbriizlingsActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 200));
		android.widget.Button apply = (android.widget.Button) c.get().findViewById(20);
		System.out.println("cardlings frames=" + c.get().frames + " apply=" + apply.getText() + " sounds=" + c.get().playedSounds);
		for (int i = 0; i < 8; i++) { apply.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 400)); }
		System.out.println("cardlings sounds=" + c.get().playedSounds + " state=" + AbriizXStream.toXML(GameState.readFromFile(ctx)));
		c.pause().stop().destroy();
	}

	@Test
	public void otherScreens() throws Exception {
		for (int choice = 1; choice <= 2; choice++) {
			Context ctx = setUpFiles(choice);
			String id = choice == 1 ? "mung" : "aeiamonds";
			ActivityController<com.zennofen.abriiz.game.screens.collection.CollectionItemActivity> item = Robolectric.buildActivity(com.zennofen.abriiz.game.screens.collection.CollectionItemActivity.class, intent(ctx, com.zennofen.abriiz.game.screens.collection.CollectionItemActivity.class).putExtra("character_name", id)).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 100));
			System.out.println(choice + " item frames=" + item.get().frames + " story btn=" + item.get().findViewById(26));
			item.pause().stop().destroy();
			Class<?>[] plain = { com.zennofen.abriiz.game.screens.intro.IntroductionActivity.class, com.zennofen.abriiz.game.screens.about.AboutAbriizlingsActivity.class,
					com.zennofen.abriiz.game.screens.collection.CollectionActivity.class, com.zennofen.abriiz.game.screens.story.CharacterStoryActivity.class,
					com.zennofen.abriiz.game.screens.share.ShareScreenActivity.class };
			for (Class<?> cls : plain) {
				@SuppressWarnings("unchecked")
				ActivityController<android.app.Activity> ac = Robolectric.buildActivity((Class<android.app.Activity>) cls, intent(ctx, cls).putExtra("character_name", id).putExtra("character_story", "A story."));
				ac.setup();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				System.out.println(choice + " " + cls.getSimpleName() + " ok");
				if (cls.getSimpleName().equals("CollectionActivity")) {
					android.widget.GridView grid = (android.widget.GridView) ac.get().findViewById(com.zennofen.abriiz.R.id.collectionGridView);
					System.out.println("grid count=" + grid.getAdapter().getCount());
				}
				if (cls.getSimpleName().equals("IntroductionActivity")) {
					for (int k = 0; k < 4; k++) ac.get().findViewById(com.zennofen.abriiz.R.id.introContinueButton).performClick();
					System.out.println("intro next=" + shadowOf(ac.get()).getNextStartedActivity());
				}
			}
		}
	}

	@Test
	public void mainScreenRuns() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AbriizAccount acc = new AbriizAccount(ctx);
		acc.setUsername("jordan"); acc.setUserCode("abc"); acc.setPatientId("1"); acc.setCondition("asthma");
		Patient p = new Patient();
		p.getBasicInformation().getGame().setGameChoice(1);
		FileOutputStream out = ctx.openFileOutput("settings.xml", Context.MODE_PRIVATE);
		out.write(AbriizXStream.toXML(p).getBytes()); out.close();
		AbriizApplication.setPatientGameChoiceText();
		System.out.println("choice=" + AbriizApplication.getPatientGameChoiceText());
		GameState gs = new GameState(); gs.setUserHasSeenStory(true); gs.saveToFile(ctx);
		PointsState ps = new PointsState(); ps.setAccumulatedGamePoints(120); ps.saveToFile(ctx);

		AbriizAccountLight light = new AbriizAccountLight();
		light.setUserName("jordan"); light.setUserCode("abc"); light.setPatientId("1");
		Intent intent = new Intent(ctx, AbriizlingsActivity.class).putExtra("logon_user_info", light);
		System.out.println("t0=" + android.os.SystemClock.uptimeMillis());
		ActivityController<AbriizlingsActivity> c = Robolectric.buildActivity(AbriizlingsActivity.class, intent).create().start();
		AbriizlingsActivity a = c.get();
		System.out.println("t1=" + android.os.SystemClock.uptimeMillis() + " frames=" + a.frames);
		c.resume();
		System.out.println("t2=" + android.os.SystemClock.uptimeMillis() + " frames=" + a.frames);
		c.visible();
		System.out.println("t3=" + android.os.SystemClock.uptimeMillis() + " frames=" + a.frames);
		System.out.println("frames after setup=" + a.frames);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 200));
		System.out.println("frames=" + a.frames + " sounds=" + a.playedSounds);
		View apply = a.findViewById(20);
		System.out.println("apply visible=" + (apply.getVisibility() == View.VISIBLE) + " text=" + ((android.widget.Button) apply).getText());
		GameState now = GameState.readFromFile(ctx);
		System.out.println("earned=" + now.getEarnedActivityIndex() + " index=" + now.getActivityIndex());
		apply.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 300));
		System.out.println("after open frames=" + a.frames + " sounds=" + a.playedSounds);
		a.playedSounds.clear();
		Gdx.input.getInputProcessor().touchDown(215, 370, 0, 0);
		Gdx.input.getInputProcessor().touchUp(215, 370, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 120));
		System.out.println("after tap sounds=" + a.playedSounds);
		Gdx.input.getInputProcessor().touchDown(200, 360, 0, 0);
		Gdx.input.getInputProcessor().touchDragged(235, 360, 0);
		Gdx.input.getInputProcessor().touchUp(235, 360, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 120));
		System.out.println("after swipe sounds=" + a.playedSounds);
		a.accelerometer[0] = 20;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 3));
		a.accelerometer[0] = 0;
		System.out.println("after shake sounds=" + a.playedSounds);
		for (int i = 0; i < 2; i++) {
			apply.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 400));
			System.out.println("after item " + i + " sounds=" + a.playedSounds + " scale=" + GameState.readFromFile(ctx).getCharacterScale());
		}
		c.pause().stop().destroy();
		now = GameState.readFromFile(ctx);
		System.out.println("hasCrate=" + now.getCharacterHasCrate() + " index=" + now.getActivityIndex());
	}
}
