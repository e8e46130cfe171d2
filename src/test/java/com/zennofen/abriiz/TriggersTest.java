package com.zennofen.abriiz;

import static com.zennofen.abriiz.DailyTest.drag;
import static com.zennofen.abriiz.DailyTest.today;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.LockDownDeviceRequest;
import com.zennofen.abriiz.data.Trigger;

/**
 * Today's triggers: marking them, and editing the list (add, delete, drag, save or cancel).
 */
public class TriggersTest extends AppTestBase {

	@Test
	public void markTodaysTriggers() {
		Triggers triggers = openTriggers();
		ListView list = triggers.findViewById(R.id.list);
		assertEquals("Pollen", text(list.getChildAt(1), R.id.item_tv));
		list.performItemClick(list.getChildAt(1), 1, 1);
		triggers.findViewById(R.id.back).performClick();
		waitUntil(triggers::isFinishing);
		leave();
		waitUntil(() -> today().has("triggers"));
		assertEquals("[\"42\"]", today().get("triggers").toString());
	}

	@Test
	public void editAndSaveTriggers() {
		Triggers triggers = openTriggers();
		ListView list = triggers.findViewById(R.id.list);
		triggers.findViewById(R.id.edit).performClick();
		add(triggers, "Mould");
		delete(list, 0); // never saved, so nothing is sent for it
		add(triggers, "Cold air");
		delete(list, 3); // Dust
		drag(this, list, 2, 0); // Pollen to the top
		triggers.findViewById(R.id.back).performClick(); // ends the edit mode
		idle();
		triggers.findViewById(R.id.back).performClick(); // saves
		waitUntil(triggers::isFinishing);

		assertEquals("Pollen 4, Cold air 3, Smoke 2, Dust off", saved());
		Trigger added = (Trigger) list.getItemAtPosition(1);
		assertEquals(trigger("Cold air").get("id").getAsInt(), (int) added.getId());
	}

	@Test
	public void cancelReloadsTriggers() {
		Triggers triggers = openTriggers();
		ListView list = triggers.findViewById(R.id.list);
		triggers.findViewById(R.id.edit).performClick();
		add(triggers, "Cold air");
		// The soft keyboard takes part of the window; the header then offers Cancel.
		View root = triggers.findViewById(R.id.rlView);
		ViewGroup.LayoutParams params = root.getLayoutParams();
		params.height = root.getHeight() - 200;
		root.setLayoutParams(params);
		Button cancel = triggers.findViewById(R.id.edit);
		waitUntil(() -> cancel.isShown() && cancel.getText().toString().equals(app.getString(R.string.header_cancel_text)));
		cancel.performClick();
		waitUntil(() -> list.getCount() == 4); // the 3 saved triggers and the add footer
		idle();
		assertEquals("Smoke", text(list.getChildAt(0), R.id.item_tv));
		assertEquals(3, patientOnServer().getAsJsonArray("triggers").size());
	}

	/** Without changes from the phone there is no edit mode: Done saves and closes. */
	@Test
	public void doneClosesWhenChangesAreLockedDown() {
		signIn("asthma");
		LockDownDeviceRequest.request(app, CODE, "{\"allow_change_i_will_i_may\":\"false\"}", null);
		waitUntil(() -> !patientOnServer().get("allow_mobile_change").getAsBoolean());
		Triggers triggers = openTriggers();
		assertEquals(View.GONE, triggers.findViewById(R.id.edit).getVisibility());
		triggers.findViewById(R.id.back).performClick();
		waitUntil(triggers::isFinishing);
	}

	/** Opens Triggers from home and waits for its header to settle after the first layout. */
	private Triggers openTriggers() {
		click(home(), "Triggers");
		Triggers triggers = await(Triggers.class);
		settle();
		return triggers;
	}

	/** Lets the header update run that the screen posts half a second after its first layout. */
	private void settle() {
		idle();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		idle();
	}

	private void add(Triggers triggers, String name) {
		EditText field = triggers.findViewById(R.id.title_tv);
		field.setText(name);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private void delete(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.prescriptonDeBtn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** The server's triggers, highest sort number first, then the disabled ones. */
	private String saved() {
		StringBuilder on = new StringBuilder();
		StringBuilder off = new StringBuilder();
		for (int sort = 9; sort > 0; sort--) {
			for (JsonElement e : patientOnServer().getAsJsonArray("triggers")) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("sort_number").getAsInt() == sort) {
					if (t.get("enabled").getAsBoolean()) {
						on.append(on.length() > 0 ? ", " : "").append(t.get("name").getAsString()).append(' ').append(sort);
					} else {
						off.append(", ").append(t.get("name").getAsString()).append(" off");
					}
				}
			}
		}
		return on.toString() + off;
	}

	private static JsonObject trigger(String name) {
		for (JsonElement e : patientOnServer().getAsJsonArray("triggers")) {
			if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
