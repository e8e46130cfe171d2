package com.zennofen.abriiz;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zennofen.abriiz.data.GetJournalsRequest;
import com.zennofen.abriiz.data.JournalEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the patient's journal entries from the server. A row opens JournalInfo with its entry;
 * the add button opens JournalAddEdit for a new one. Both come back here, and the list is loaded
 * again each time.
 */
public class Journals extends AbriizActivity implements GetJournalsRequest.ResponseHandler {

	private ListView listView;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journals);
		setCurrentActivity(this);

		// Coming back from JournalAddEdit (extra "activity") slides in from the left, the way
		// back moves; from anywhere else the screen slides in from the right.
		if ("journalAddEdit".equals(getIntent().getStringExtra("activity"))) {
			overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		} else {
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("JournalEntry", (JournalEntry) parent.getItemAtPosition(position));
				Goto(JournalInfo.class, bundle);
			}
		});

		findViewById(R.id.journal_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No entry: JournalAddEdit creates a new one.
				Goto(JournalAddEdit.class, null);
			}
		});

		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		GetJournalsRequest.request(this, this);
	}

	/**
	 * The reply is JSON: {"status":…, "error":…, "journal_entries":[{"id":…, "comment":…}]}.
	 */
	@Override
	public void onGetJournalsResponse(String response, boolean isOnline) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}

		if (!isOnline) {
			Helper.showError(this, getString(R.string.not_online_message));
		} else if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				if ("failure".equals(json.optString("status"))) {
					Helper.showError(this, json.optString("error"));
					return;
				}
				JSONArray entries = json.getJSONArray("journal_entries");
				List<JournalEntry> list = Helper.fromJson(entries.toString(),
						new TypeToken<ArrayList<JournalEntry>>() {}.getType());
				listView.setAdapter(new JournalsAdapter(list));
			} catch (JSONException e) {
				Helper.showError(this, getString(R.string.error_parse_data));
				e.printStackTrace();
			}
		}
	}

	/**
	 * One row per entry, showing its comment.
	 */
	private class JournalsAdapter extends ArrayAdapter<JournalEntry> {

		JournalsAdapter(List<JournalEntry> list) {
			super(Journals.this, R.layout.row_journal, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(Journals.this, R.layout.row_journal, null);
			}
			((TextView) convertView.findViewById(R.id.journal_comment)).setText(getItem(position).getComment());
			return convertView;
		}
	}
}
