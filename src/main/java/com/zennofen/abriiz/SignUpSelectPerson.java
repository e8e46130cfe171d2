/*
 * Asks whether the sign-up is for the user, shown by the stored first and last name, or for
 * another person. Choosing another person clears the person name fields in SignInfo and opens
 * SignUpAddPerson. Choosing the user copies their names into those fields and opens the first
 * question. If there are no questions, it routes to track conditions or terms the same way the
 * last question does.
 */
package com.zennofen.abriiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennofen.abriiz.model.Track;
import com.zennofen.abriiz.ui.SignUpConditions;

public class SignUpSelectPerson extends SignUpBaseActivity {
	private TextView btn_current_person;
	private TextView btn_another_person;
    /**
     * True only when every track reports uncheckable, and also for an empty track list.
     */
    private boolean tracks_all_uncheckable = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_select_person);
		
		 // Registered so SignUpTerms can finish this screen after a successful registration.
		 SignInfo.activities.put(this.getClass().getSimpleName(),this);
		 
		 for (Track track : SignInfo.track_conditions) {
				if (!track.isTrack_uncheckable()) {
					tracks_all_uncheckable = false;
				}
			}
		 
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListener();
		// Next is hidden because the two name buttons do the navigation themselves.
		btnNext.setVisibility(View.GONE);
	}

	private void init() {
		btn_current_person = (TextView) findViewById(R.id.btn_current_person);
		btn_current_person.setText(SignInfo.signFirstNameString + " "
				+ SignInfo.signLastNameString);

		btn_another_person = (TextView) findViewById(R.id.btn_another_person);
	}

	private void initListener() {
		btn_another_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SignInfo.signPFirstNameString = "";
				SignInfo.signPLastNameString = "";
				SignInfo.isAnotherPerson = true;
				
				Intent intent = new Intent(SignUpSelectPerson.this, SignUpAddPerson.class);
				startActivity(intent);
			}
		});
		
		btn_current_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SignInfo.signPFirstNameString = SignInfo.signFirstNameString;
				SignInfo.signPLastNameString = SignInfo.signLastNameString;
				SignInfo.isAnotherPerson = false;

				if (SignInfo.questionsBeansList.size() > 0) {
					// Resets the index so the questions restart from the first one even after an
					// earlier pass.
					SignInfo.whichQuestionIndex = 0;
					Intent intent = new Intent(SignUpSelectPerson.this,
							SignUpQuestion.class);
					startActivity(intent);
				} else if (SignInfo.track_conditions.size() > 1) {
					// When no track can be unchecked there is nothing to choose, so all tracks are
					// checked and the conditions screen is skipped.
					if (tracks_all_uncheckable) {
						for (Track track : SignInfo.track_conditions) {
							track.setIs_checked(true);
						}
						Intent intent = new Intent(SignUpSelectPerson.this,
								SignUpTerms.class);
						startActivity(intent);
						return;
					}
					Intent intent = new Intent(SignUpSelectPerson.this,
							SignUpConditions.class);
					startActivity(intent);
				} else {
					SignInfo.track_conditions.get(0).setIs_checked(true);
					Intent intent = new Intent(SignUpSelectPerson.this,
							SignUpTerms.class);
					startActivity(intent);
				}

			}
		});
	}
}
