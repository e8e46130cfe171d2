/*
 * Shows one sign-up question at a time, chosen by the shared SignInfo.whichQuestionIndex, and
 * prefills any answer saved earlier in SignInfo.editViewMap. Tapping Next checks required answers
 * and stores an AnswersBean under the current index. It then either starts another instance of
 * this activity and advances the index, or, on the last question, routes to SignUpConditions or
 * SignUpTerms. The Back button and the system back key both decrement the index, clamped at zero,
 * and finish, so the screen below reads the matching index.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennofen.abriiz.data.AnswersBean;
import com.zennofen.abriiz.model.Track;
import com.zennofen.abriiz.ui.SignUpConditions;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

public class SignUpQuestion extends SignUpBaseActivity {
	private TextView tv_question;
	private TextView tv_note;
	private EditText et_answer;

	/**
	 * Stays true only if every track in SignInfo.track_conditions reports uncheckable; an empty
	 * list leaves it true.
	 */
	private boolean tracks_all_uncheckable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_question);
		 // The key adds the question index to the class name, so stacked question screens get
		 // separate entries such as "SignUpQuestion2"; SignUpTerms finishes everything in this
		 // map.
		 SignInfo.activities.put(this.getClass().getSimpleName()+SignInfo.whichQuestionIndex,this);
		 
		 // The flag is computed once at creation, so later changes to track state do not affect
		 // it.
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
		
	}

	private void init() {
		tv_question = (TextView) findViewById(R.id.tv_question);
		tv_note = (TextView) findViewById(R.id.tv_note);
		et_answer = (EditText) findViewById(R.id.et_answer);

		//init value of edittext and textview
		if (SignInfo.whichQuestionIndex < SignInfo.questionsBeansList.size()) {
			tv_question.setText(SignInfo.questionsBeansList.get(SignInfo.whichQuestionIndex).getLabel().toString());
			tv_note.setText(SignInfo.questionsBeansList.get(SignInfo.whichQuestionIndex).getHelp_text());
			// The size check treats the saved answers as covering indexes 0 to size-1 in order;
			// with answers for 0 and 1, returning to question 1 restores its text.
			if (SignInfo.editViewMap != null) {
				if (SignInfo.editViewMap.size() > SignInfo.whichQuestionIndex) {
					if (SignInfo.editViewMap.get(SignInfo.whichQuestionIndex).getText() != null) {
						et_answer.setText(SignInfo.editViewMap.get(SignInfo.whichQuestionIndex).getText());
					}
				}
			}
		}
	}


	/**
	 * Runs from onResume, so listeners are set again on each return; setOnClickListener replaces
	 * the earlier handler rather than adding another.
	 */
	private void initListener() {
		
		final SignUpRelativeLayout rLayout = (SignUpRelativeLayout) findViewById(R.id.rlView);
		rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {
			@Override
			public void onShowSoftInput() {

								
			}
		}).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
			@Override
			public void onHideSoftInput() {

				// Clearing the answer's focus and making the root layout focusable gives focus
				// somewhere to go once the keyboard closes.
				et_answer.clearFocus();
				rLayout.setFocusable(true);
				rLayout.setFocusableInTouchMode(true);
			}
		});
		
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Installs the same decrement, clamp and finish handler as backButtonListener each
				// time Next is tapped.
				btnBack.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						SignInfo.whichQuestionIndex--;
						if (SignInfo.whichQuestionIndex < 0) {
							SignInfo.whichQuestionIndex = 0; 
						}
						finish();
					}
				});

				// The normal background is restored first, so an answer corrected after a failed
				// attempt loses its red marking.
				et_answer.setBackgroundResource(R.drawable.create_account_input_bg);


				if (SignInfo.whichQuestionIndex < SignInfo.questionsBeansList.size()) {
					// The required flag is compared as the text "true". Failing here returns
					// before anything is stored, so the index does not move.
					if (SignInfo.questionsBeansList.get(SignInfo.whichQuestionIndex).getRequired().toString().equals("true")
							&& (et_answer.getText().toString().equals(""))) {
						
						et_answer.setBackgroundResource(R.drawable.create_account_input_bg_red);
						showError(getResources().getString(R.string.error_answer_empty));
						return;
					}
				}
				if (SignInfo.whichQuestionIndex < SignInfo.questionsBeansList.size()) {
					AnswersBean answerBean = new AnswersBean();
					answerBean.setQuestion_id(SignInfo.questionsBeansList.get(SignInfo.whichQuestionIndex).getId());
					answerBean.setText(et_answer.getText().toString());
					// Putting under the same index overwrites an earlier answer when the user
					// comes back and resubmits.
					SignInfo.editViewMap.put(SignInfo.whichQuestionIndex, answerBean);

				}

				// With more than one track, either every track is checked and Terms opens, when
				// none can be unchecked, or the user picks tracks on SignUpConditions; a single
				// track is checked directly.
				if (SignInfo.whichQuestionIndex == SignInfo.questionsBeansList.size() - 1) {
					if (SignInfo.track_conditions.size() > 1) {
						if (tracks_all_uncheckable) {
							for (Track track : SignInfo.track_conditions) {
								track.setIs_checked(true);
							}
							
							Intent intent = new Intent(SignUpQuestion.this, SignUpTerms.class);
							startActivity(intent);
							return;
						}
						Intent intent = new Intent(SignUpQuestion.this, SignUpConditions.class);
						startActivity(intent);
					} else {
						SignInfo.track_conditions.get(0).setIs_checked(true);
						Intent intent = new Intent(SignUpQuestion.this, SignUpTerms.class);
						startActivity(intent);
					}
				} else {
					// The index is raised after startActivity, but the new screen's onCreate runs
					// later on the main thread. At index 1 of 3 questions, the next screen
					// therefore shows question 2.
					Intent intent = new Intent(SignUpQuestion.this, SignUpQuestion.class);
					startActivity(intent);
					SignInfo.whichQuestionIndex++;
				}
			}
		});
	}
	
	private AlertDialog showError(String message) {
		return new AlertDialog.Builder(this).setMessage(message)
				.setTitle(getString(R.string.error_dialog_title))
				.setPositiveButton(getString(android.R.string.ok), null)
				.show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Moves the shared index back so the question underneath matches it; the clamp keeps a
		// first-question exit at 0.
		SignInfo.whichQuestionIndex--;
		if (SignInfo.whichQuestionIndex < 0) {
			SignInfo.whichQuestionIndex = 0; 
		}
		finish();
	}

	@Override
	public void backButtonListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SignInfo.whichQuestionIndex--;
				if (SignInfo.whichQuestionIndex < 0) {
					SignInfo.whichQuestionIndex = 0;
				}
				finish();
			}
		});
	}
}
