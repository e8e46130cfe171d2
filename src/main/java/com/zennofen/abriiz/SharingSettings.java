/*
 * Keeps one list view in step with the server's invitations: onCreate wires the header, rows and
 * invite button, then loadInvitations asks GetShareInfoInvitationsRequest for the list, and its
 * reply replaces the adapter. invite checks and sends one new invitation through
 * SaveShareInfoRequest; a successful reply calls loadInvitations again, so the list is always the
 * server's latest. The progress field is shared by both requests: each request opens a dialog
 * there, and each reply handler closes it through dismissProgress.
 */
package com.zennofen.abriiz;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zennofen.abriiz.data.GetShareInfoInvitationsRequest;
import com.zennofen.abriiz.data.SaveShareInfoRequest;
import com.zennofen.abriiz.data.ShareInfoInvitations;
import com.zennofen.abriiz.ui.SharingEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the patient's care-partner invitations and sends new ones. A row opens SharingEdit with
 * its invitation; back returns to Settings.
 */
public class SharingSettings extends AbriizActivity implements
		GetShareInfoInvitationsRequest.ResponseHandler, SaveShareInfoRequest.ResponseHandler {

	private ListView listView;
	private EditText recipientText;
	private RadioGroup accessLevelGroup;
	/**
	 * The dialog of the request in flight, or null when none is open; dismissProgress nulls it, so
	 * a second dismiss does nothing.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharing_settings);
		setCurrentActivity(this);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		// This must come after setContentView, because the header is looked up in the layout just
		// inflated and setLeftButton reads its view.
		Header header = (Header) getSupportFragmentManager().findFragmentById(R.id.header);
		header.setLeftButton(getString(R.string.header_back_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This starts Settings rather than finishing, as Settings opened this screen in
				// its place.
				Goto(Settings.class, null);
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The item is the invitation the adapter was built from, passed whole as a
				// Serializable.
				bundle.putSerializable("ShareInfoInvitations", (ShareInfoInvitations) parent.getItemAtPosition(position));
				Goto(SharingEdit.class, bundle);
			}
		});

		recipientText = (EditText) findViewById(R.id.share_new_recipient);
		accessLevelGroup = (RadioGroup) findViewById(R.id.share_new_level);
		findViewById(R.id.share_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});

		loadInvitations();
	}

	private void loadInvitations() {
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		GetShareInfoInvitationsRequest.request(this, this);
	}

	/**
	 * Sends {"recipient":…, "access_level":…}; the access level is the tag of the checked radio
	 * button.
	 */
	private void invite() {
		String recipient = recipientText.getText().toString().trim();
		if (TextUtils.isEmpty(recipient)) {
			Helper.showError(this, getString(R.string.error_email_empty));
			return;
		}
		// The checked radio button's tag is a string holding a number, so a tag of "2" is sent as
		// access_level 2.
		int accessLevel = Integer.parseInt((String) findViewById(accessLevelGroup.getCheckedRadioButtonId()).getTag());
		JSONObject json = new JSONObject();
		try {
			json.put("recipient", recipient);
			json.put("access_level", accessLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		SaveShareInfoRequest.request(this, json.toString(), getAccount().getPatientId(), this);
	}

	private void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * The reply is JSON: {"status":…, "error":…, "invitations":[{"id":…, "recipient":…,
	 * "state":…, "access_level":…}]}.
	 */
	@Override
	public void onGetShareInfoInvitationsResponse(String result, boolean isOnline) {
		dismissProgress();
		// When online but the result is null, nothing is shown: only the dialog closes and the old
		// list stays.
		if (!isOnline) {
			Helper.showError(this, getString(R.string.not_online_message));
		} else if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// optString gives "" for a missing status, so a reply without one is read as a
				// success.
				if ("failure".equals(json.optString("status"))) {
					Helper.showError(this, json.optString("error"));
					return;
				}
				JSONArray invitations = json.getJSONArray("invitations");
				// The array is written back out as text so Helper.fromJson can build the typed
				// list; the TypeToken keeps the element type that generics would otherwise lose.
				List<ShareInfoInvitations> list = Helper.fromJson(invitations.toString(),
						new TypeToken<ArrayList<ShareInfoInvitations>>() {}.getType());
				// A new adapter on each load replaces the old one, so rows from an earlier reply
				// never linger.
				listView.setAdapter(new InvitationsAdapter(list));
			} catch (JSONException e) {
				Helper.showError(this, getString(R.string.error_parse_data));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any status other than "failure" counts as sent: the field is emptied and the list loaded
	 * again, so the new invitation shows.
	 */
	@Override
	public void onSaveShareInfoResponse(String jsonStr, boolean isOnline) {
		dismissProgress();
		if (!isOnline) {
			Helper.showError(this, getString(R.string.not_online_message));
		} else if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
			Helper.showError(this, getString(R.string.error_http_reqeuest));
		} else {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if ("failure".equals(json.optString("status"))) {
					Helper.showError(this, json.optString("error"));
				} else {
					// The field is cleared only here, so after a failed invite the typed address
					// stays for another try.
					recipientText.setText("");
					// This opens a new progress dialog right after the invite's one was closed.
					loadInvitations();
				}
			} catch (JSONException e) {
				Helper.showError(this, getString(R.string.error_parse_data));
				e.printStackTrace();
			}
		}
	}

	/**
	 * One row per invitation: the recipient, and its state under it.
	 */
	private class InvitationsAdapter extends ArrayAdapter<ShareInfoInvitations> {

		InvitationsAdapter(List<ShareInfoInvitations> list) {
			super(SharingSettings.this, R.layout.row_share_invitation, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows keep their old views, so both texts are set on every bind to keep
				// a previous invitation from showing.
				convertView = View.inflate(SharingSettings.this, R.layout.row_share_invitation, null);
			}
			ShareInfoInvitations invitation = getItem(position);
			((TextView) convertView.findViewById(R.id.share_recipient)).setText(invitation.getRecipient());
			((TextView) convertView.findViewById(R.id.share_state)).setText(invitation.getState());
			return convertView;
		}
	}
}
