package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

public class InviteSignUpTest extends AppTestBase {

	@Test
	public void deepLinkExplore() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("abriiz://com.zennofen.abriiz/invite?cm%3Dinv-5c1e2a7f"));
		System.out.println("resolves to " + app.getPackageManager().resolveActivity(link, 0));
		link.setClassName(app, Abriiz.class.getName());
		org.robolectric.android.controller.ActivityController<Abriiz> c = org.robolectric.Robolectric.buildActivity(Abriiz.class, link).create();
		if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
		idle();
		InviteSignup invite = next(InviteSignup.class);
		idle();
		idle();
		System.out.println("state=" + server.getState().get("api_tokens"));
		((TextView) invite.findViewById(R.id.brithMonth)).setText("4");
		((TextView) invite.findViewById(R.id.brithDay)).setText("9");
		((TextView) invite.findViewById(R.id.brithYear)).setText("2015");
		invite.findViewById(R.id.next_btn).performClick();
		idle();
		InviteSignupVerified v = next(InviteSignupVerified.class);
		v.findViewById(R.id.next_btn).performClick();
		InviteSignupPassWord pw = next(InviteSignupPassWord.class);
		((TextView) pw.findViewById(R.id.et_password)).setText("secret1");
		((TextView) pw.findViewById(R.id.et_confirm_password)).setText("secret1");
		pw.findViewById(R.id.next_btn).performClick();
		System.out.println("email=" + ((TextView) pw.findViewById(R.id.et_email)).getText() + " dlg=" + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		InviteSingupAddress ad = next(InviteSingupAddress.class);
		ad.findViewById(R.id.next_btn).performClick();
		InviteSingupPhone ph = next(InviteSingupPhone.class);
		((TextView) ph.findViewById(R.id.et_main_phone)).setText("5550102000");
		System.out.println("phone=" + ((TextView) ph.findViewById(R.id.et_main_phone)).getText());
		ph.findViewById(R.id.next_btn).performClick();
		InviteSingupTrackList tl = next(InviteSingupTrackList.class);
		tl.findViewById(R.id.next_btn).performClick();
		InviteSignupTerms t = next(InviteSignupTerms.class);
		t.findViewById(R.id.next_btn).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		System.out.println("next=" + nextStarted());
		System.out.println("accounts=" + server.getState().get("accounts"));
	}
}
