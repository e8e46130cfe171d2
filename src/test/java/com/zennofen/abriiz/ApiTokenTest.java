/*
 * Checks that launching home after sign-in stores an API token that matches the server's record
 * for the seed account, and that once the stored token expires, the next launch replaces it.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.gson.JsonArray;
import com.zennofen.abriiz.data.AbriizAPIAuthentication;

/** The API token, as home gets it. */
public class ApiTokenTest extends AppTestBase {

	private String storedToken() {
		AbriizAPIAuthentication authentication = AbriizAPIAuthentication.readFromFile(app);
		// A missing file gives "", so the wait conditions can call isEmpty and equals without null
		// checks.
		return authentication == null ? "" : authentication.getToken();
	}

	@Test
	public void authWhenNoneStoredThenRefreshWhenExpired() {
		signIn("asthma");
		launch();
		waitUntil(() -> !storedToken().isEmpty());
		String first = storedToken();
		JsonArray tokens = server.getState().getAsJsonArray("api_tokens");
		assertEquals(first, tokens.get(0).getAsJsonObject().get("token").getAsString());
		assertEquals(USERNAME, tokens.get(0).getAsJsonObject().get("email").getAsString());

		AbriizAPIAuthentication expired = AbriizAPIAuthentication.readFromFile(app);
		// A past expiry time should make the next launch fetch a new token.
		expired.setTokenExpirationDateTime("2000-01-01T00:00:00.000Z");
		expired.saveToFile(app);
		launch();
		waitUntil(() -> !storedToken().equals(first) && !storedToken().isEmpty());
		tokens = server.getState().getAsJsonArray("api_tokens");
		// A single record shows the refresh replaced the old token on the server rather than
		// adding a second one.
		assertEquals(1, tokens.size());
		assertEquals(storedToken(), tokens.get(0).getAsJsonObject().get("token").getAsString());
	}
}
