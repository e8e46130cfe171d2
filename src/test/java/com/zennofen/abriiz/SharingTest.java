/*
 * Drives the sharing screens against the stub server. An invitation is created in SharingSettings,
 * opened in SharingEdit, sent again and deleted, and each effect is checked in the server's
 * patient record. shown() waits for the invitation list to hold an exact number of rows, which is
 * how the test knows each server round trip has reached the screen.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.ShareInfoInvitations;
import com.zennofen.abriiz.ui.SharingEdit;

public class SharingTest extends AppTestBase {

	/** Invitations listed and sent from SharingSettings; SharingEdit shows one, resends and deletes it. */
	@Test
	public void sharingListsSendsResendsAndDeletesInvitations() {
		click(SettingsTest.settings(this), "Sharing");
		// The list starts with the one seeded invitation. After sending, shown(sharing, 2) waits
		// for the new one, which the server holds at index 1.
		SharingSettings sharing = shown(next(SharingSettings.class), 1);
		((EditText) sharing.findViewById(R.id.share_new_recipient)).setText("riley.care@mail.example");
		sharing.findViewById(R.id.share_new_level_full).performClick();
		sharing.findViewById(R.id.share_invite).performClick();
		shown(sharing, 2);
		JsonObject sent = invitations().get(1).getAsJsonObject();
		assertEquals("riley.care@mail.example", sent.get("recipient").getAsString());
		assertEquals(ShareInfoInvitations.ACCESS_LEVEL_FULL, sent.get("access_level").getAsInt());

		ListView list = (ListView) sharing.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		SharingEdit edit = next(SharingEdit.class);
		assertEquals("riley.care@mail.example", text(edit, R.id.share_email));
		assertEquals("Full access", text(edit, R.id.share_level));
		assertEquals("Pending", text(edit, R.id.share_status));

		edit.findViewById(R.id.share_reinvite).performClick();
		// Resending raises the server's sent_count to 2. idle then lets the confirmation dialog
		// appear so alert() can read it.
		waitUntil(() -> invitations().get(1).getAsJsonObject().get("sent_count").getAsInt() == 2);
		idle();
		assertEquals("Invitation sent again to riley.care@mail.example", alert());

		edit.findViewById(R.id.share_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shown(await(SharingSettings.class), 1);
		assertEquals(1, invitations().size());
	}

	private SharingSettings shown(SharingSettings sharing, int count) {
		ListView list = (ListView) sharing.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return sharing;
	}

	private JsonArray invitations() {
		return patientOnServer().getAsJsonArray("share_invitations");
	}
}
