/*
 * Stand-in for the legacy GCM client library (com.google.android.gcm), which is not served.
 * The intent actions and extras that carry registrations and messages to the app.
 */
package com.google.android.gcm;

final class GCMConstants {
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_SENDER = "sender";

	private GCMConstants() {
	}
}
