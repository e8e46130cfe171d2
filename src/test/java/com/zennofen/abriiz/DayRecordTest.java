package com.zennofen.abriiz;

import static com.zennofen.abriiz.DailyTest.click;
import static com.zennofen.abriiz.DailyTest.home;
import static com.zennofen.abriiz.DailyTest.leave;
import static com.zennofen.abriiz.DailyTest.open;
import static com.zennofen.abriiz.DailyTest.today;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.widget.ListView;

/**
 * Today's asthma attack (J12), symptoms (J13) and rescue uses (J14), each from its home button to
 * the server in the patient sync when the screen stops.
 */
public class DayRecordTest extends AppTestBase {

	@Test
	public void asthmaAttack() {
		click(home(this), "Asthma Attack");
		ActivityController<Attack> attack = open(this, Attack.class);
		click(attack.get(), "Yes");
		leave(this, attack);
		waitUntil(() -> today().has("attack"));
		assertEquals("Yes", today().get("attack").getAsString());
	}

	@Test
	public void symptoms() {
		click(home(this), "Symptoms");
		ActivityController<Symptoms> symptoms = open(this, Symptoms.class);
		ListView list = symptoms.get().findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(1), 1, 1);
		leave(this, symptoms);
		waitUntil(() -> today().has("symptoms"));
		assertEquals("[\"2\"]", today().get("symptoms").toString());
	}

	@Test
	public void rescue() {
		click(home(this), "Rescue Inhaler");
		ActivityController<Rescue> rescue = open(this, Rescue.class);
		rescue.get().findViewById(R.id.rescue_minus).performClick();
		rescue.get().findViewById(R.id.rescue_plus).performClick();
		rescue.get().findViewById(R.id.rescue_plus).performClick();
		rescue.get().findViewById(R.id.rescue_minus).performClick();
		leave(this, rescue);
		waitUntil(() -> today().has("rescue"));
		assertEquals(1, today().get("rescue").getAsInt());
	}
}
