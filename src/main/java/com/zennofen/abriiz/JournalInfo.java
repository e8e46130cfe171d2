/*
 * Shows a single journal comment read-only, with done, edit and delete actions. onCreate takes the
 * JournalEntry from the intent, or makes an empty one so init can always read its comment. Delete
 * first asks for confirmation. Confirming shows a progress dialog and POSTs an empty body to a URL
 * built from the entry id. The response either shows the server's error or returns to Journals.
 * Edit hands the entry to JournalAddEdit, and done goes back to Journals.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennofen.abriiz.data.AbriizRequest;
import com.zennofen.abriiz.data.JournalEntry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalInfo extends AbriizActivity {

    private TextView etComment;
    private JournalEntry journalEntry;
    private Button backButton;
    private Button editButton;
    /**
     * Shared between the delete click and its response callback, which dismisses it and resets it
     * to null.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable serializable = getIntent().getSerializableExtra("JournalEntry");

        // Falling back to an empty entry lets the rest of the class skip null checks.
        if ( serializable == null ) {
            journalEntry = new JournalEntry();
        } else {
            journalEntry = (JournalEntry) serializable;
        }

        setContentView(R.layout.activity_journal_info);

        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        init();
    }

    private void DeleteJournalEntry() {

        // Prompt for confirmation
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.journal_delete_message);

        // The positive slot only closes the dialog; deletion sits on the negative slot.
        builder.setPositiveButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Delete chosen
        builder.setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                progress = ProgressDialog.show(JournalInfo.this, null, getString(R.string.dialog_wating));

                String url = AbriizUrl.getDeleteJournalPathUrl(JournalInfo.this, journalEntry.getId());
                // The entry is identified by the URL alone, so the body is empty.
                AbriizRequest.request(JournalInfo.this, "", url, "POST", new AbriizRequest.ResponseHandler() {
                    @Override
                    public void onResponse(String result, boolean connected) {
                        if (progress != null) {
                            progress.dismiss();
                            progress = null;
                        }

                        // connected is not checked here; a null or empty result leaves the screen
                        // as it is with no message.
                        if (result != null && !TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonResult = new JSONObject(result);

                                // Any status other than "failure" is treated as deleted. JSON
                                // errors are logged and shown to the user.
                                if (jsonResult.getString("status").equals("failure")) {
                                    Helper.showError(JournalInfo.this, jsonResult.getString("error").toString());
                                } else {
                                    Intent i = new Intent(JournalInfo.this, Journals.class);
                                    startActivity(i);
                                    // finish removes this screen, so Back from Journals does not
                                    // return to the deleted entry.
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.showError(JournalInfo.this, getString(R.string.error_parse_data));
                            }
                        }
                    }
                });
            }
        });

        builder.create().show();

    }

    private void init() {

        etComment = (TextView) findViewById(R.id.journal_comment);
        // A TextView, so the comment cannot be edited on this screen.
        etComment.setText(journalEntry.getComment());

        Button btDelete = (Button) findViewById(R.id.journal_delete);
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteJournalEntry();
            }
        });

        // Header buttons and their click Listener
        View header = findViewById(R.id.header);
        ((TextView) findViewById(R.id.text)).setText(R.string.title_activity_journals);

        backButton = (Button) header.findViewById(R.id.back);
        backButton.setText(getResources().getString(R.string.header_done_text).toString());
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Goto(Journals.class, null);
            }
        });

        editButton = (Button) header.findViewById(R.id.edit);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(getResources().getString(R.string.header_edit_text).toString());
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The key "JournalEntry" matches the extra name JournalAddEdit reads in onCreate.
                bundle.putSerializable("JournalEntry", journalEntry);
                Goto(JournalAddEdit.class, bundle);
            }
        });
    }
}
