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
		ActivityController<AbriizlingsActivity> c = Robolectric.buildActivity(AbriizlingsActivity.class, intent).setup();
		AbriizlingsActivity a = c.get();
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
		Gdx.input.getInputProcessor().touchDown(180, 300, 0, 0);
		Gdx.input.getInputProcessor().touchUp(180, 300, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 30));
		System.out.println("after tap sounds=" + a.playedSounds);
		c.pause().stop().destroy();
		now = GameState.readFromFile(ctx);
		System.out.println("hasCrate=" + now.getCharacterHasCrate() + " index=" + now.getActivityIndex());
	}
}
