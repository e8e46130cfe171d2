package com.zennofen.abriiz;

import static com.zennofen.abriiz.DailyTest.today;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ListView;

/**
 * Today's asthma attack, symptoms and rescue uses, each from its home button to
 * the server in the patient sync when the screen stops.
 */
public class DayRecordTest extends AppTestBase {

	@Test
	public void asthmaAttack() {
		click(home(), "Asthma Attack");
		click(await(Attack.class), "Yes");
		leave();
		waitUntil(() -> today().has("attack"));
		assertEquals("Yes", today().get("attack").getAsString());
	}

	@Test
	public void symptoms() {
		click(home(), "Symptoms");
		ListView list = await(Symptoms.class).findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(1), 1, 1);
		leave();
		waitUntil(() -> today().has("symptoms"));
		assertEquals("[\"2\"]", today().get("symptoms").toString());
	}

	@Test
	public void rescue() {
		click(home(), "Rescue Inhaler");
		Rescue rescue = await(Rescue.class);
		click(rescue, R.id.rescue_minus);
		click(rescue, R.id.rescue_plus);
		click(rescue, R.id.rescue_plus);
		click(rescue, R.id.rescue_minus);
		leave();
		waitUntil(() -> today().has("rescue"));
		assertEquals(1, today().get("rescue").getAsInt());
	}
}
