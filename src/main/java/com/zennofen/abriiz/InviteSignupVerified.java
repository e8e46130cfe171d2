/*
 * Confirms a successful date-of-birth check, naming the case manager and organization from the
 * stored invitation, hides the back button, and sends Next to the e-mail and password screen.
 */
package com.zennofen.abriiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennofen.abriiz.data.Invitation;

public class InviteSignupVerified extends SignUpBaseActivity {
	
	private Invitation invitation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_singup_verified_success);
		
		
		// setDescriptionText, called right after, needs this read to return an invitation.
		invitation = Invitation.readFromFile(this);
		
		setDescriptionText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		btnBack.setVisibility(View.GONE);
		
		initListener();
		
	}

	public void setDescriptionText () {
		String message = getResources().getString(R.string.invite_verifi_sucess_2
				, invitation.getCaseManagerName()
				, invitation.getOrganizationName());
		
		TextView descriptionTextView = (TextView) findViewById(R.id.textView2);
		
		descriptionTextView.setText(message);
	}
	private void initListener() {
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					
				Intent intent = new Intent(InviteSignupVerified.this, InviteSignupPassWord.class);
				startActivity(intent);
				
			}
			
		});
	}

}
