/*
 * Shows one sharing invitation passed in the launching Intent, with its recipient, access level
 * and state, and lets the user resend it or delete it. Both actions POST to an invitation URL
 * built from the invitation id and show a progress dialog while they wait. Each reads a JSON reply
 * whose "status" decides between an error message and success. A successful delete returns to
 * SharingSettings and finishes this screen, and the header button also goes to SharingSettings.
 */
package com.zennofen.abriiz.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizActivity;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.Helper;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.SharingSettings;
import com.zennofen.abriiz.data.AbriizRequest;
import com.zennofen.abriiz.data.ShareInfoInvitations;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingEdit extends AbriizActivity {
	private TextView etEmail;
	private TextView etLevel;
	private TextView etStatus;
	/**
	 * Set once in onCreate from the "ShareInfoInvitations" extra, or an empty instance when that
	 * extra is missing; every view and request reads from it.
	 */
	private ShareInfoInvitations shareInfoInvitations;
	/**
	 * Shared by both requests; each response handler dismisses it and sets it to null, so the null
	 * check stops a second dismiss.
	 */
	private ProgressDialog progress;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Serializable serializable = getIntent().getSerializableExtra(
				"ShareInfoInvitations");
		// Without the extra, a new empty ShareInfoInvitations is used so that init still has an
		// object to read.
		if (serializable == null) {
			shareInfoInvitations = new ShareInfoInvitations();
		} else {
			shareInfoInvitations = (ShareInfoInvitations) serializable;
		}

		// The layout must be set before init, because init finds its views with findViewById.
		setContentView(R.layout.activity_sharing_edit);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		init();
	}

	/**
	 * Asks for confirmation before deleting; the delete action sits on the negative button and the
	 * cancel action on the positive one.
	 */
	private void DeleteInvitation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SharingEdit.this);
		builder.setMessage(R.string.share_delete_message);
		builder.setPositiveButton(R.string.dialog_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.dialog_delete_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						progress = ProgressDialog.show(SharingEdit.this, null,
								getString(R.string.dialog_wating));
						AbriizRequest.request(SharingEdit.this, "",
                                AbriizUrl.getInvitationDeleteUrl(SharingEdit.this,
                                        shareInfoInvitations.getId()), "POST",
                                new AbriizRequest.ResponseHandler() {

									@Override
									public void onResponse(String response,
											boolean cached) {
										if (progress != null) {
											progress.dismiss();
											progress = null;
										}
										// A null or empty reply only dismisses the progress dialog
										// here and shows no message, unlike Resend.
										if (response != null
												&& !TextUtils.isEmpty(response)) {
											try {
												JSONObject jsnResponce = new JSONObject(
														response);
												// Any status other than "failure" counts as success.
												// A missing "status" or "error" key throws
												// JSONException, which shows an error.
												if (jsnResponce.getString("status")
														.equals("failure")) {
													Helper.showError(SharingEdit.this,
															jsnResponce
																	.getString(
																			"error")
																	.toString());
												} else {
													// On success the user goes back to SharingSettings,
													// and this screen is finished so Back does not
													// return to the deleted invitation.
													Intent intent = new Intent(SharingEdit.this,SharingSettings. class);
													startActivity(intent);
													SharingEdit.this.finish();
												}
											} catch (JSONException e) {
												e.printStackTrace();
												Helper.showError(SharingEdit.this, "error");
											}
										}
									}
								});

					}
				});
		builder.create().show();
	}

	/**
	 * Resends the invitation at once, with no confirmation dialog.
	 */
	private void Resend() {
		progress = ProgressDialog.show(this, null,
				getString(R.string.dialog_wating));
		AbriizRequest.request(this, "", AbriizUrl.getInvatationResendUrl(this,
				this.shareInfoInvitations.getId()), "POST",
				new AbriizRequest.ResponseHandler() {

					@Override
					public void onResponse(String response, boolean cached) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						// A null or empty reply shows a generic error and returns before any JSON
						// parsing.
						if (response == null || TextUtils.isEmpty(response)) {
							Helper.showError(SharingEdit.this, "error");
							return;
						}

						try {
							JSONObject jsnResponce = new JSONObject(response);
							// Same rule as delete: only a "status" of "failure" is an error, shown
							// with the server's "error" text.
							if (jsnResponce.getString("status").equals(
									"failure")) {
								Helper.showError(SharingEdit.this,
										jsnResponce.getString("error")
												.toString());
							} else {
								// The message is the share_resend string followed directly by the
								// recipient, with no separator added here.
								Helper.showInfo(
										SharingEdit.this,
										getString(R.string.share_resend)
												+ shareInfoInvitations
														.getRecipient());
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Helper.showError(SharingEdit.this, "error");
						}
					}
				});
	}

	private void init() {
		etEmail = (TextView) findViewById(R.id.share_email);
		etEmail.setText(this.shareInfoInvitations.getRecipient());

		etLevel = (TextView) findViewById(R.id.share_level);
		etLevel.setText(ShareInfoInvitations
				.getAccessLevelText(this.shareInfoInvitations.getAccessLevel()));

		etStatus = (TextView) findViewById(R.id.share_status);
		// Four known states map to localized strings; any other state text is shown exactly as
		// received.
		if (this.shareInfoInvitations.getState().equals("pending")) {
			etStatus.setText(getResources().getString(
					R.string.sharing_status_pending));
		} else if (this.shareInfoInvitations.getState().equals("accepted")) {
			etStatus.setText(getResources().getString(
					R.string.sharing_status_accepted));
		} else if (this.shareInfoInvitations.getState().equals("duplicate")) {
			etStatus.setText(getResources().getString(
					R.string.sharing_status_duplicate));
		} else if (this.shareInfoInvitations.getState().equals("removed")) {
			etStatus.setText(getResources().getString(
					R.string.sharing_status_removed));
		} else {
			etStatus.setText(this.shareInfoInvitations.getState());
		}

		Button button_reinvite = (Button) findViewById(R.id.share_reinvite);
		button_reinvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resend();

			}
		});

		Button button_delete = (Button) findViewById(R.id.share_delete);
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteInvitation();
			}
		});

		View header_layout = (View) findViewById(R.id.header);
		TextView title_text = (TextView) findViewById(R.id.text);
		title_text.setText(R.string.title_activity_sharing_settings);
		backButton = (Button) header_layout.findViewById(R.id.back);
		backButton.setText(getResources().getString(R.string.header_done_text)
				.toString());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done navigates to SharingSettings through the base class Goto, with no extra
				// data.
				Goto(SharingSettings.class, null);

			}
		});
	}
}
