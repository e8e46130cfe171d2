package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.TextView;

import com.zennofen.abriiz.data.Patient;

public class HomeTest extends AppTestBase {

	@Test
	public void homeSyncsPatientPointsAndGoals() {
		signIn("asthma");
		Abriiz home = launch();
		waitUntil(() -> Patient.readFromFile(app) != null);
		waitUntil(() -> ((TextView) home.findViewById(R.id.award_count)).getText().length() > 0);
		System.out.println("date=" + ((TextView) home.findViewById(R.id.headerDate)).getText()
				+ " award=" + ((TextView) home.findViewById(R.id.award_count)).getText()
				+ " points=" + ((TextView) home.findViewById(R.id.pointsCounter)).getText());
	}
}
