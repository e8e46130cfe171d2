/*
 * Exercises the journal screens against the test server. Journals lists entries, JournalAddEdit
 * sends a new or changed entry when back is pressed, and JournalInfo shows one entry and can
 * delete it, each change returning to a refreshed list. The helpers wait until the list has an
 * adapter, because entries arrive asynchronously. They read comments from adapter items, so the
 * checks do not depend on which rows are laid out.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.zennofen.abriiz.data.JournalEntry;

public class JournalTest extends AppTestBase {

	/** List from the server, add, open, edit and delete, the list following each change. */
	@Test
	public void journalListsAddsEditsAndDeletes() {
		Journals journals = openJournals();
		// The seed server has exactly one journal entry.
		assertEquals("[Coughed a lot after the walk in the park.]", comments(journals).toString());

		journals.findViewById(R.id.journal_add).performClick();
		JournalAddEdit add = next(JournalAddEdit.class);
		((EditText) add.findViewById(R.id.journal_comment)).setText("Slept well");
		// Back is what sends the entry; the reloaded list puts the newest entry first.
		add.findViewById(R.id.back).performClick();
		journals = shown(await(Journals.class));
		assertEquals("[Slept well, Coughed a lot after the walk in the park.]", comments(journals).toString());

		JournalInfo info = openEntry(journals, 0);
		assertEquals("Slept well", text(info, R.id.journal_comment));
		// Editing goes through the same JournalAddEdit screen, opened from the entry's info
		// screen.
		info.findViewById(R.id.edit).performClick();
		JournalAddEdit edit = next(JournalAddEdit.class);
		((EditText) edit.findViewById(R.id.journal_comment)).setText("Slept well all night");
		edit.findViewById(R.id.back).performClick();
		journals = shown(await(Journals.class));
		assertEquals("[Slept well all night, Coughed a lot after the walk in the park.]", comments(journals).toString());

		// Position 1 is the seed entry, now below the edited one.
		info = openEntry(journals, 1);
		info.findViewById(R.id.journal_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		journals = shown(await(Journals.class));
		assertEquals("[Slept well all night]", comments(journals).toString());
	}

	/** The word limit and the empty entry: at 500 words more are refused; empty text is not sent. */
	@Test
	public void journalKeepsTo500WordsAndRefusesEmptyText() {
		openJournals().findViewById(R.id.journal_add).performClick();
		JournalAddEdit add = next(JournalAddEdit.class);
		EditText comment = (EditText) add.findViewById(R.id.journal_comment);
		StringBuilder words = new StringBuilder();
		// 500 copies of "word " make exactly 500 words, with a trailing space.
		for (int i = 0; i < 500; i++) {
			words.append("word ");
		}
		comment.setText(words);
		// A 501st word is refused, so the text stays as it was and the counter shows 0 left.
		comment.append("more");
		assertEquals(words.toString(), comment.getText().toString());
		assertEquals("500 words, 0 left", text(add, R.id.journal_comment_word_count));

		comment.setText("");
		// Empty text on back shows the empty-comment alert instead of sending anything.
		add.findViewById(R.id.back).performClick();
		idle();
		assertEquals(add.getString(R.string.journal_error_comment_empty), alert());
	}

	/** Text outside ASCII is sent as UTF-8, so the server keeps it as typed. */
	@Test
	public void accentedTextIsSavedAsTyped() {
		openJournals().findViewById(R.id.journal_add).performClick();
		JournalAddEdit add = next(JournalAddEdit.class);
		((EditText) add.findViewById(R.id.journal_comment)).setText("Sneezed near the café – Łódź");
		add.findViewById(R.id.back).performClick();
		Journals journals = shown(await(Journals.class));
		assertEquals("Sneezed near the café – Łódź", comments(journals).get(0));
	}

	private Journals openJournals() {
		click(home(), "Journal");
		return shown(next(Journals.class));
	}

	private Journals shown(Journals journals) {
		ListView list = (ListView) journals.findViewById(R.id.listview);
		// The adapter is set only after the server's list has arrived.
		waitUntil(() -> list.getAdapter() != null);
		return journals;
	}

	private JournalInfo openEntry(Journals journals, int position) {
		ListView list = (ListView) journals.findViewById(R.id.listview);
		// getView builds a row from the adapter, so an entry can be opened even when its row is
		// not laid out; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(JournalInfo.class);
	}

	private static List<String> comments(Journals journals) {
		ListView list = (ListView) journals.findViewById(R.id.listview);
		List<String> comments = new ArrayList<>();
		// Walks every adapter item in list order, including rows not on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			comments.add(((JournalEntry) list.getAdapter().getItem(i)).getComment());
		}
		return comments;
	}
}
