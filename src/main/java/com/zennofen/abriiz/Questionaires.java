package com.zennofen.abriiz;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the questionnaire the patient's basic information links to, reached from the home icon
 * or the daily questionnaire reminder. Without a link the page stays empty.
 */
public class Questionaires extends AbriizActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionaires);
		setCurrentActivity(this);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		WebView webView = (WebView) findViewById(R.id.webView);
		// Pages of the questionnaire open in this view, not in a browser, and its forms may need
		// script.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		String link = getPatientInfo().getBasicInformation().getQuestionaireLink();
		if (link != null) {
			webView.loadUrl(link);
		}
	}
}
