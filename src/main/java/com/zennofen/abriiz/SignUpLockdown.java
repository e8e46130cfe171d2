/*
 * Shows a yes/no choice saved as SignInfo.allowChangesFlag (1 or 0) under two texts personalised
 * with the first name, then picks the next sign-up screen. Questions come first; otherwise the
 * number of tracks in SignInfo.track_conditions, and whether all of them are uncheckable, decides
 * between SignUpConditions and SignUpTerms.
 */
package com.zennofen.abriiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennofen.abriiz.model.Track;
import com.zennofen.abriiz.ui.SignUpConditions;

public class SignUpLockdown extends SignUpBaseActivity {
	private RelativeLayout rl_yes;
	private RelativeLayout rl_no;
	private TextView tv_yes;
	private TextView tv_no;
	private TextView textView1;
	private TextView textView2;
	
	/**
	 * Stays true only if every track reports isTrack_uncheckable; an empty list leaves it true. It
	 * is computed once, in onCreate.
	 */
	private boolean tracks_all_uncheckable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_lockdown);
		SignInfo.activities.put(getClass().getSimpleName(), this);
		for(Track track: SignInfo.track_conditions){
			if(!track.isTrack_uncheckable()){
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
		rl_yes = (RelativeLayout)findViewById(R.id.rl_yes);
		rl_no = (RelativeLayout)findViewById(R.id.rl_no);
		tv_yes = (TextView)findViewById(R.id.tv_yes);
		tv_no = (TextView)findViewById(R.id.tv_no);
		textView1 = (TextView)findViewById(R.id.textView1);
		// Replaces each "%@" placeholder in the layout text with the stored first name.
		textView1.setText(textView1.getText().toString().replace("%@", SignInfo.signPFirstNameString));
		textView2 = (TextView)findViewById(R.id.textView2);
		textView2.setText(textView2.getText().toString().replace("%@", SignInfo.signPFirstNameString));
		// Any value other than 1 shows the "no" indicator, so exactly one of tv_yes and tv_no is
		// visible.
		if (SignInfo.allowChangesFlag == 1){
			tv_yes.setVisibility(View.VISIBLE);
			tv_no.setVisibility(View.GONE);
		} else {
			tv_yes.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener() {
		rl_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_yes.setVisibility(View.VISIBLE);
				tv_no.setVisibility(View.GONE);
				// The shared flag changes at once on tap; no separate save step exists.
				SignInfo.allowChangesFlag = 1;
			}
		});
		
		rl_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_yes.setVisibility(View.GONE);
				tv_no.setVisibility(View.VISIBLE);
				SignInfo.allowChangesFlag = 0;
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With questions, the flow starts at question index 0. Otherwise, two or more
				// all-uncheckable tracks are all checked and sent to SignUpTerms, while mixed
				// tracks go to SignUpConditions for the user to choose.
				if (SignInfo.questionsBeansList.size() > 0) {
					SignInfo.whichQuestionIndex = 0;
					Intent intent = new Intent(SignUpLockdown.this,
							SignUpQuestion.class);
					startActivity(intent);
				} else if (SignInfo.track_conditions.size() > 1) {
						if(tracks_all_uncheckable){
							for(Track track : SignInfo.track_conditions){
								track.setIs_checked(true);
							}
							Intent intent = new Intent(SignUpLockdown.this,
									SignUpTerms.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SignUpLockdown.this,
									SignUpConditions.class);
							startActivity(intent);
						}
				} else {
					// Reached with at most one track; get(0) needs exactly one and throws
					// IndexOutOfBoundsException on an empty list.
					SignInfo.track_conditions.get(0).setIs_checked(true);
					Intent intent = new Intent(SignUpLockdown.this,
							SignUpTerms.class);
					startActivity(intent);
				}
			}
		});
	}

}
