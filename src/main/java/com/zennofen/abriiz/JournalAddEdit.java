/*
 * Lets the user write a new journal comment or edit an existing one, keeps it within MAX_WORDS
 * words, and sends it to the server. onCreate reads an optional JournalEntry from the intent, then
 * init fills the editor, installs the word-limit filter and relabels the header buttons, and
 * initListener wires those buttons. The save button checks for an empty comment and calls
 * SaveJournal, which shows a progress dialog and sends a JSON body. onSaveJournalResponse closes
 * that dialog, then either shows an error or returns to Journals.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennofen.abriiz.data.JournalEntry;
import com.zennofen.abriiz.data.SaveJournalRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalAddEdit extends AbriizActivity implements SaveJournalRequest.ResponseHandler {

    final int MAX_WORDS = 500;
    private EditText etComment;
    /**
     * Null when the intent has no "JournalEntry" extra; null means a new entry, so no id is sent.
     */
    private JournalEntry journalEntry;
    private TextView commentWordCount;
    private Button backButton;
    private Button editButton;
    /**
     * Kept so the response callback can dismiss it; it is reset to null after dismissal.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        journalEntry = (JournalEntry) getIntent().getSerializableExtra("JournalEntry");

        setContentView(R.layout.activity_journal_addedit);
        setCurrentActivity(this);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        // init must run first, because initListener attaches to the buttons that init looks up.
        init();
        initListener();
    }

    private void SaveJournal() {

        progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
        // The id argument is null for a new entry and the entry's id for an edit.
        SaveJournalRequest.request(this, convertUpdateToJsonString(),
                journalEntry != null ? journalEntry.getId() : null, this);

    }

    private String convertUpdateToJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("comment", etComment.getText().toString());

            if(journalEntry != null) {
                // The same id also goes in the body, so the server gets it both ways.
                jsonObject.put("journal_entry_id", journalEntry.getId());
            }
        } catch (JSONException e) {

            // On failure, whatever was put before the exception is still serialized and sent.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private void init() {

        etComment = (EditText) findViewById(R.id.journal_comment);
        commentWordCount = (TextView) findViewById(R.id.journal_comment_word_count);

        if ( journalEntry != null ) {
            etComment.setText(journalEntry.getComment());
        }

        // The filter is installed after setText, so a loaded comment is counted but not checked
        // against the limit.
        updateWordCountText(countWords(etComment.getText().toString()));

        // Limit the comment to MAX_WORDS words
        InputFilter limitWords = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Rebuilds the text the edit would produce: the part before dstart, the inserted
                // source, then the part after dend. For example, dest "a b" with " c" appended
                // gives "a b c", which is 3 words.
                StringBuilder sb = new StringBuilder(dest.subSequence(0, dstart));
                sb.append(source.subSequence(start, end));
                sb.append(dest.subSequence(dend, dest.length()));
                String textToCheck = sb.toString();

                int wordCount = countWords(textToCheck);
                if (wordCount <= MAX_WORDS) {
                    updateWordCountText(wordCount);
                    // Returning null accepts the edit as typed. The counter only refreshes on
                    // accepted edits.
                    return null;
                } else {
                    // Returning "" drops the whole insertion, so a paste that goes over the limit
                    // is rejected entirely, not trimmed.
                    return "";
                }
            }
        };
        etComment.setFilters(new InputFilter[]{limitWords});

        // Header buttons
        View header = findViewById(R.id.header);
        ((TextView) findViewById(R.id.text)).setText(R.string.title_activity_journals);

        backButton = (Button) header.findViewById(R.id.back);
        // The header's back button acts as save here.
        backButton.setText(getResources().getString(R.string.header_save_text).toString());

        editButton = (Button) header.findViewById(R.id.edit);
        editButton.setVisibility(View.VISIBLE);
        // The edit button acts as cancel here.
        editButton.setText(getResources().getString(R.string.header_cancel_text).toString());
    }

    private int countWords(String comment) {
        // Trimming first avoids a leading empty token. For example, "  hi   there " gives
        // ["hi","there"], which is 2 words.
        String[] words = comment.trim().split("\\s+");

        // An empty comment splits into a single empty string, which is no word
        if(words.length == 1 && words[0].length() == 0) {
            return 0;
        }
        return words.length;
    }

    private void updateWordCountText(int wordCount) {
        String text = getResources().getString(R.string.journal_comment_word_count);
        // Remaining words are clamped at 0. For example, 500 words gives "500" and "0".
        text = String.format(text, wordCount, MAX_WORDS - wordCount > 0 ? MAX_WORDS - wordCount : 0);
        commentWordCount.setText(text);
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exact emptiness is rejected; a comment of just spaces is sent.
                if (etComment.getText().toString().equals("")) {
                    showError(getString(R.string.journal_error_comment_empty));
                } else {
                    SaveJournal();
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent i = new Intent(JournalAddEdit.this, Journals.class);
                 i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                 i.putExtra("activity", "journalAddEdit");
                 startActivity(i);
                 finish();
            }
        });
    }

    @Override
    public void onSaveJournalResponse(String result, boolean connected) {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }

        // A connected call with a null result shows nothing and leaves the screen open.
        if (!connected) {
            showError(getString(R.string.not_online_message));
        } else if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);

                // Any status other than "failure" counts as success. A missing "status" key or a
                // bad body shows an error, and the screen stays open.
                if (jsonResult.getString("status").equals("failure")) {
                    showError(jsonResult.getString("error").toString());
                } else {
                    Intent i = new Intent(this, Journals.class);
                    i.putExtra("activity", "journalAddEdit");
                    startActivity(i);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError(getString(R.string.error_parse_data));
            }
        }
    }

    private AlertDialog showError(String error) {
        return new AlertDialog.Builder(this)
                .setMessage(error)
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }
}
