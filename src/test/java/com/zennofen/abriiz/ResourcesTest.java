/*
 * UI tests for the Resources and Help screens, which are reached from home through Settings.
 * rows() turns each list into one string: its header, then every row's title and date, with "*"
 * marking a bold (unread) title. That lets a single assertEquals check content, order and read
 * state together. openRow() taps a row and returns the data of the VIEW intent the app then
 * starts, which is how the hand-off to the browser or document viewer is checked.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennofen.abriiz.ui.Help;
import com.zennofen.abriiz.ui.Resources;

public class ResourcesTest extends AppTestBase {

	/** Patient, organization and abriiz resources with languages and read state; items open in the browser. */
	@Test
	public void resourcesListEveryKindAndOpenInTheBrowser() {
		// open() goes home, then Settings, then the named row, and returns once this one list has
		// an adapter. The other two lists are read right after without a separate wait.
		Resources resources = open(Resources.class, "Resources", R.id.abriizListview);
		// Only the first 25 characters are compared, so whatever the label carries after the date
		// does not affect the test.
		assertEquals("Last updated: Nov 02,2026", text(resources, R.id.res_noteDate).substring(0, 25));
		assertEquals("Use your controller inhaler every morning.", text(resources, R.id.res_noteContent));
		// Row 0 is the list header. Each later row is title, a space, then date, and a leading "*"
		// means the title is bold, that is, not yet opened.
		assertEquals("[My Resources, *Pollen forecast 10/21/2026, *Asthma action plan 10/20/2026]", rows(resources, R.id.myListview));
		assertEquals("[Breathe Easy Clinic Resources, *Clinic opening hours 03/01/2026]", rows(resources, R.id.orgListview));
		// The last item has no date, so its row ends with the separating space. The translated
		// item shows its language in parentheses after the title.
		assertEquals("[Abriiz Resources, *Using your inhaler 02/01/2026, *Uso del inhalador(Spanish) 02/01/2026,"
				+ " *Getting started guide ]", rows(resources, R.id.abriizListview));

		// A PDF (by its extension) opens through the document viewer, anything else as is.
		assertTrue(openRow(resources, R.id.abriizListview, 1).endsWith("url=https://abriiz.example/files/inhalador.pdf"));
		assertEquals("https://abriiz.example/links/pollen", openRow(resources, R.id.myListview, 0));

		// Going back to Settings and opening Resources again builds a new screen, so its lists
		// show the read state recorded by the two taps above.
		resources.findViewById(R.id.back).performClick();
		click(next(Settings.class), "Resources");
		resources = shown(next(Resources.class), R.id.abriizListview);
		// The two rows opened above have lost their "*" while untouched rows stay bold, so the
		// read mark is kept per item in each list.
		assertEquals("[My Resources, Pollen forecast 10/21/2026, *Asthma action plan 10/20/2026]", rows(resources, R.id.myListview));
		assertEquals("[Abriiz Resources, *Using your inhaler 02/01/2026, Uso del inhalador(Spanish) 02/01/2026,"
				+ " *Getting started guide ]", rows(resources, R.id.abriizListview));
	}

	/** A patient link that came without a comment is listed under its address. */
	@Test
	public void linkWithoutCommentShowsItsAddress() throws IOException {
		// Reads the default server seed, removes the comment from the first patient's first link,
		// and writes the result to a temporary file for the stub server to load.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		seed.getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonObject("resources")
				.getAsJsonArray("patient_links").get(0).getAsJsonObject().remove("comment");
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The property is read while server.reset() runs. Clearing it in finally sends later
		// resets back to the default seed, even if this one throws.
		System.setProperty("abriiz.server.seed", file.toString());
		try {
			server.reset();
		} finally {
			System.clearProperty("abriiz.server.seed");
		}
		Resources resources = open(Resources.class, "Resources", R.id.abriizListview);
		// The first row's title is now the link's address, with its date and unread mark
		// unchanged.
		assertEquals("[My Resources, *https://abriiz.example/links/pollen 10/21/2026, *Asthma action plan 10/20/2026]",
				rows(resources, R.id.myListview));
	}

	/** Help lists the help items from the server and opens one. */
	@Test
	public void helpListsItemsAndOpensOne() {
		Help help = open(Help.class, "Help", R.id.abriizListview);
		// Help uses the same list ids and row layout as Resources, so rows() and openRow() work on
		// it unchanged.
		assertEquals("[Abriiz Help, *How to record a dose 01/15/2026, *Syncing a device 01/15/2026]", rows(help, R.id.abriizListview));
		assertEquals("[Breathe Easy Clinic Help, *Contact your care team 01/16/2026]", rows(help, R.id.orgListview));
		assertEquals("https://abriiz.example/help/contact", openRow(help, R.id.orgListview, 0));
	}

	/** A PDF known only by its type opens through the document viewer too. */
	@Test
	public void pdfByTypeOpensThroughTheViewer() {
		// The address has no .pdf extension, so the "pdf" type argument alone routes it through
		// the document viewer, as the url parameter at the end of the data shows.
		Helper.openBrowser(app, "https://abriiz.example/files/plan", "pdf");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("url=https://abriiz.example/files/plan"));
	}

	/**
	 * Generic so the same helper yields either a Resources or a Help screen, already waited on by
	 * shown().
	 */
	private <T extends Activity> T open(Class<T> screen, String row, int listId) {
		click(SettingsTest.settings(this), row);
		return shown(next(screen), listId);
	}

	private <T extends Activity> T shown(T screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// The adapter is attached only after the screen's data arrives, so reading rows before
		// this would meet a null adapter.
		waitUntil(() -> list.getAdapter() != null);
		return screen;
	}

	/** Taps the item (after the list's header) and gives the address handed to the browser. */
	private String openRow(Activity screen, int listId, int item) {
		// Position item + 1 skips the header at position 0, so item 0 is position 1 and item 1 is
		// position 2. The view, position and id passed match what a real tap hands to the click
		// listener.
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(item + 1, null, list), item + 1, list.getItemIdAtPosition(item + 1));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data string is the address given to the browser or the viewer.
		return intent.getDataString();
	}

	/** The list's header, then each row's title and date, "*" marking an unread (bold) one. */
	private static String rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> rows = new ArrayList<>();
		// The header sits at adapter position 0 and is itself a TextView. It is read through the
		// HeaderViewListAdapter that the ListView wraps its adapter in once a header exists.
		rows.add(((TextView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getText().toString());
		// getCount includes the header, so starting at 1 visits each data row once.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// With no recycled view passed, getView inflates a fresh row, so the result does not
			// depend on which rows are laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			Typeface title = ((TextView) row.findViewById(R.id.resource_title)).getTypeface();
			// A title with no typeface set counts as read, the same as a non-bold one.
			boolean unread = title != null && title.getStyle() == Typeface.BOLD;
			rows.add((unread ? "*" : "") + text(row, R.id.resource_title) + " " + text(row, R.id.resource_date));
		}
		// List.toString joins the entries as "[a, b, c]", the form the assertions compare against.
		return rows.toString();
	}
}
