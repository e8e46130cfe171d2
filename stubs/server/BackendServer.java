/*
 * A small working replacement for the app's backend server: both the web host (R.string.*_hostname,
 * paths under /mobile/v1) and the API host (R.string.*_api_hostname = <web host>/api, paths under
 * /api/v2), on the JDK's com.sun.net.httpserver. It answers every call the app and the game make, in
 * the formats they parse (XML for login, patient sync and measurement-source sync; JSON elsewhere;
 * business errors as HTTP 200 {"status":"failure","error":…,"error_code":…}), computed from its
 * in-memory state. The state starts from seed.json beside this file (also its settings: tokens,
 * goal points, the format of custom measurements) and goes back to it on reset().
 *
 * Start: java -cp <classes and gson> server.BackendServer [port]   (default 8480, or -Dabriiz.server.port)
 * Seed: -Dabriiz.server.seed=<file>, else class path resource server/seed.json, else the file
 * stubs/server/seed.json under the working directory.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	public static final int DEFAULT_PORT = 8480;

	private static final String WEB = "/mobile/v1/";
	private static final String API = "/api/v2/";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final List<Route> mRoutes = new ArrayList<Route>();
	private HttpServer mServer;
	private JsonObject mState;

	/** Starts a server on the loopback address at the given port (0 picks a free one) and returns it. */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer();
		server.reset();
		server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.mServer.setExecutor(Executors.newCachedThreadPool());
		server.mServer.createContext("/", server::handle);
		server.mServer.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("abriiz.server.port", DEFAULT_PORT);
		BackendServer server = start(port);
		InetSocketAddress address = server.mServer.getAddress();
		System.out.println("Backend server replacement listening on http://" + address.getAddress().getHostAddress()
				+ ":" + address.getPort());
	}

	/** Puts the state back to the seed. */
	public synchronized void reset() throws IOException {
		mState = JsonParser.parseString(readSeed()).getAsJsonObject();
		for (JsonElement pe : arr(mState, "patients")) {
			// Seed dates are relative to today: "days_ago" history entries and goal windows.
			JsonObject p = pe.getAsJsonObject();
			for (JsonElement he : arr(p, "history")) {
				JsonObject h = he.getAsJsonObject();
				obj(p, "days").add(LocalDate.now().minusDays(num(h, "days_ago")).toString(), h);
			}
			p.remove("history");
			for (JsonElement ge : arr(p, "goals")) {
				JsonObject g = ge.getAsJsonObject();
				g.addProperty("start", LocalDate.now().minusDays(num(g, "start_days_ago")).toString());
			}
		}
	}

	/** A copy of the whole state (accounts, patients with their days, invitations, tokens, …). */
	public synchronized JsonObject getState() {
		return mState.deepCopy();
	}

	private String readSeed() throws IOException {
		String path = System.getProperty("abriiz.server.seed");
		if (path == null) {
			try (InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json")) {
				if (in != null) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			path = "stubs/server/seed.json";
		}
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	// ===== HTTP plumbing =====

	private interface Handler {
		Object handle(Call call) throws Exception;
	}

	private static final class Route {
		String method;
		Pattern pattern;
		char auth; // 'w' web token, 'a' API token, '-' none
		Handler handler;
	}

	private static final class Call {
		String[] args;
		Map<String, String> query = new HashMap<String, String>();
		String body;

		JsonObject json() {
			return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		}
	}

	/** A business error: HTTP 200 with the failure JSON, or another status for XML calls. */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		final String code;
		final int status;

		Failure(String error, String code) {
			this(error, code, 200);
		}

		Failure(String error, String code, int status) {
			super(error);
			this.code = code;
			this.status = status;
		}
	}

	/** A reply that is not JSON: XML, or a JSON array / raw text. */
	private static final class Raw {
		final String type;
		final String body;

		Raw(String type, String body) {
			this.type = type;
			this.body = body;
		}
	}

	private void route(String method, String path, char auth, Handler handler) {
		Route r = new Route();
		r.method = method;
		r.pattern = Pattern.compile(Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q"));
		r.auth = auth;
		r.handler = handler;
		mRoutes.add(r);
	}

	private BackendServer() {
		route("GET", WEB + "users/{}/validate/{}", 'w', this::login);
		route("POST", WEB + "users/{}/lockdown", 'w', this::lockdown);
		route("GET", WEB + "group_codes/{}", 'w', this::groupCode);
		route("GET", WEB + "accounts/email_check", 'w', this::emailCheck);
		route("POST", WEB + "accounts", 'w', this::register);
		route("POST", WEB + "patients/{}/sync", 'w', this::patientSync);
		route("POST", WEB + "users/{}/measurement_sources/sync", 'w', this::sourceSync);
		route("POST", WEB + "users/{}/goals", 'w', this::goals);
		route("POST", WEB + "users/{}/points_state", 'w', this::points);
		route("POST", WEB + "prescriptions/reorder", 'w', c -> reorder(c, "prescriptions", "Unknown prescription"));
		route("POST", WEB + "patients/{}/prescriptions", 'w', this::createPrescriptions);
		route("POST", WEB + "prescriptions/{}/update", 'w', this::updatePrescription);
		route("POST", WEB + "prescriptions/{}/delete", 'w', c -> remove("prescriptions", c.args[0], "Unknown prescription"));
		route("POST", WEB + "patients/{}/triggers/save", 'w', this::saveTriggers);
		route("POST", WEB + "patients/{}/triggers", 'w', this::createTrigger);
		route("POST", WEB + "triggers/{}/toggle", 'w', this::toggleTrigger);
		route("POST", WEB + "triggers/reorder", 'w', c -> reorder(c, "triggers", "Unknown trigger"));
		route("GET", WEB + "patients/{}/measurements/available", 'w', this::catalogue);
		route("POST", WEB + "patients/{}/measurements", 'w', this::addMeasurement);
		route("POST", WEB + "patients/{}/custom_measurements", 'w', this::createCustomMeasurement);
		route("POST", WEB + "patient_measurements/{}/update", 'w', this::updateMeasurement);
		route("POST", WEB + "custom_measurements/{}/update", 'w', this::updateMeasurement);
		route("POST", WEB + "patient_measurements/{}/delete", 'w', c -> remove("measurements", c.args[0], "Unknown measurement"));
		route("POST", WEB + "custom_measurements/{}/delete", 'w', c -> remove("measurements", c.args[0], "Unknown measurement"));
		route("GET", WEB + "patients/{}/resources", 'w', c -> resources(c, "patient"));
		route("GET", WEB + "patients/{}/resources/education", 'w', c -> resources(c, "education"));
		route("GET", WEB + "patients/{}/resources/help", 'w', c -> resources(c, "help"));
		route("GET", WEB + "users/{}/journals", 'w', this::journals);
		route("POST", WEB + "users/{}/journals/create", 'w', this::createJournal);
		route("POST", WEB + "journals/{}/update", 'w', this::updateJournal);
		route("POST", WEB + "journals/{}/delete", 'w', c -> remove("journal_entries", c.args[0], "Unknown journal entry"));
		route("GET", WEB + "patients/{}/invitations", 'w', this::shareInvitations);
		route("POST", WEB + "patients/{}/invitations/create", 'w', this::createShareInvitation);
		route("POST", WEB + "invitations/{}/resend", 'w', this::resendShareInvitation);
		route("POST", WEB + "invitations/{}/delete", 'w', c -> remove("share_invitations", c.args[0], "Unknown invitation"));
		route("POST", WEB + "users/{}/game/save_state", 'w', this::saveGame);
		route("POST", WEB + "users/{}/game/load_state", 'w', this::loadGame);
		route("GET", WEB + "users/{}/game/care_partners", 'w', this::carePartners);
		route("POST", WEB + "users/{}/game/share", 'w', this::share);
		route("POST", API + "auth/tokens", '-', this::auth);
		route("PATCH", API + "auth/tokens/refresh", '-', this::refresh);
		route("GET", API + "invitations/{}", 'a', this::invitation);
		route("PATCH", API + "invitations/{}/invalidate", 'a', this::invalidateInvitation);
		route("GET", API + "codes/{}/tracks", 'a', this::tracks);
		route("GET", API + "codes/{}", 'a', this::code);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json";
		String body;
		try {
			String path = ex.getRequestURI().getRawPath();
			Route found = null;
			Matcher m = null;
			for (Route r : mRoutes) {
				Matcher rm = r.pattern.matcher(path);
				if (r.method.equals(ex.getRequestMethod()) && rm.matches()) {
					found = r;
					m = rm;
					break;
				}
			}
			Call call = new Call();
			call.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String rawQuery = ex.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				call.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
			Object result;
			if (found == null) {
				status = 404;
				result = failure("Not found", "404");
			} else if (!authorized(found.auth, ex)) {
				status = 401;
				result = failure("Not authorized", "401");
			} else {
				call.args = new String[m.groupCount()];
				for (int i = 0; i < call.args.length; i++) {
					call.args[i] = decode(m.group(i + 1));
				}
				synchronized (this) {
					try {
						result = found.handler.handle(call);
					} catch (Failure f) {
						status = f.status;
						result = failure(f.getMessage(), f.code);
					}
				}
			}
			if (result instanceof Raw) {
				type = ((Raw) result).type;
				body = ((Raw) result).body;
			} else {
				body = GSON.toJson((JsonElement) result);
			}
		} catch (Exception e) {
			status = 500;
			body = GSON.toJson(failure(String.valueOf(e), "500"));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized boolean authorized(char auth, HttpExchange ex) {
		if (auth == 'w') {
			return str(obj(mState, "settings"), "web_token").equals(ex.getRequestHeaders().getFirst("Authorization"));
		}
		if (auth == 'a') {
			String token = ex.getRequestHeaders().getFirst("token");
			for (JsonElement e : arr(mState, "api_tokens")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "token").equals(token) && Instant.parse(str(t, "expires_at")).isAfter(Instant.now())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	// ===== JSON helpers (also used by PatientXml) =====

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
	}

	static boolean bool(JsonObject o, String key) {
		String s = str(o, key);
		return s.equals("true") || s.equals("1") || s.equalsIgnoreCase("y");
	}

	/** The array under key, created (and stored) when missing. */
	static JsonArray arr(JsonObject o, String key) {
		if (!(o.get(key) instanceof JsonArray)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	/** The object under key, created (and stored) when missing. */
	static JsonObject obj(JsonObject o, String key) {
		if (!(o.get(key) instanceof JsonObject)) {
			o.add(key, new JsonObject());
		}
		return o.getAsJsonObject(key);
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) {
			if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
	static JsonObject json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
					: new JsonPrimitive(v.toString()));
		}
		return o;
	}

	/** The success reply, with more key, value pairs. */
	private static JsonObject ok(Object... kv) {
		JsonObject o = json("status", "success", "error_code", "", "error", "");
		json(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	private static JsonObject failure(String error, String code) {
		return json("status", "failure", "error", error, "error_code", code);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private int nextId() {
		int id = num(mState, "next_id");
		mState.addProperty("next_id", id + 1);
		return id;
	}

	private JsonObject account(String code) throws Failure {
		JsonObject a = find(arr(mState, "accounts"), "access_code", code);
		if (a == null) {
			throw new Failure("Unknown user code", "1004");
		}
		return a;
	}

	private JsonObject patient(String id) throws Failure {
		JsonObject p = find(arr(mState, "patients"), "id", id);
		if (p == null) {
			throw new Failure("Unknown patient", "1004");
		}
		return p;
	}

	private JsonObject patientOf(String code) throws Failure {
		return patient(str(account(code), "patient_id"));
	}

	/** The patient holding the element with this id in the given list, and that element. */
	private JsonObject[] owner(String list, String id, String error) throws Failure {
		for (JsonElement pe : arr(mState, "patients")) {
			JsonObject hit = find(arr(pe.getAsJsonObject(), list), "id", id);
			if (hit != null) {
				return new JsonObject[] { pe.getAsJsonObject(), hit };
			}
		}
		throw new Failure(error, "1004");
	}

	/** Removes the element with this id from its patient's list. */
	private Object remove(String list, String id, String error) throws Failure {
		JsonObject[] hit = owner(list, id, error);
		arr(hit[0], list).remove(hit[1]);
		return ok();
	}

	/** Body {<list>: [{id, sort_number}, …]}: sets each element's sort number. */
	private Object reorder(Call c, String list, String error) throws Failure {
		for (JsonElement e : arr(c.json(), list)) {
			JsonObject at = e.getAsJsonObject();
			owner(list, str(at, "id"), error)[1].addProperty("sort_number", num(at, "sort_number"));
		}
		return ok();
	}

	/** One more than the highest sort number in the list (1 for an empty one). */
	private static int nextSort(JsonArray list) {
		int sort = 0;
		for (JsonElement e : list) {
			sort = Math.max(sort, num(e.getAsJsonObject(), "sort_number"));
		}
		return sort + 1;
	}

	private JsonObject today(JsonObject p) {
		return obj(obj(p, "days"), LocalDate.now().toString());
	}

	// ===== Accounts and sign-in =====

	private Object login(Call c) {
		JsonObject a = find(arr(mState, "accounts"), "email", c.args[0]);
		StringBuilder x = new StringBuilder("<response>");
		if (a != null && str(a, "access_code").equalsIgnoreCase(c.args[1])) {
			x.append("<result>success</result><condition>").append(str(a, "condition")).append("</condition>")
					.append("<first_name>").append(xml(str(a, "first_name"))).append("</first_name>")
					.append("<last_name>").append(xml(str(a, "last_name"))).append("</last_name>")
					.append("<allow_change_i_will_i_may>").append(str(a, "allow_change")).append("</allow_change_i_will_i_may>");
		} else {
			x.append("<result>failure</result>");
		}
		return new Raw("application/xml", x.append("</response>").toString());
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Object lockdown(Call c) throws Failure {
		JsonObject a = account(c.args[0]);
		boolean allow = bool(c.json(), "allow_change_i_will_i_may");
		a.addProperty("allow_change", String.valueOf(allow));
		patient(str(a, "patient_id")).addProperty("allow_mobile_change", allow);
		return ok();
	}

	private JsonObject group(String code) throws Failure {
		JsonObject g = find(arr(mState, "group_codes"), "code", code);
		if (g == null) {
			throw new Failure("Invalid group code", "1001");
		}
		return g;
	}

	private Object groupCode(Call c) throws Failure {
		JsonObject g = group(c.args[0]);
		JsonObject o = ok();
		boolean es = "es".equals(c.query.get("lang")) && g.has("terms_and_conditions_es");
		o.addProperty("terms_and_conditions", str(g, es ? "terms_and_conditions_es" : "terms_and_conditions"));
		JsonArray questions = arr(g, "demographic_questions").deepCopy();
		for (JsonElement q : questions) {
			q.getAsJsonObject().addProperty("code_id", num(g, "id"));
		}
		o.add("demographic_questions", questions);
		o.add("track_conditions", arr(g, "tracks"));
		return o;
	}

	private Object emailCheck(Call c) throws Failure {
		if (find(arr(mState, "accounts"), "email", c.query.getOrDefault("email", "")) != null) {
			throw new Failure("Email already exists", "1002");
		}
		return ok();
	}

	/** Creates the account and its patient; the access code is the patient id in hex. */
	private Object register(Call c) throws Failure {
		JsonObject b = c.json();
		JsonObject invitation = find(arr(mState, "invitations"), "id", str(b, "invitation_id"));
		JsonObject g = invitation != null ? find(arr(mState, "group_codes"), "id", str(invitation, "code_id")) : group(str(b, "group_code"));
		if (g == null) {
			throw new Failure("Invalid group code", "1001");
		}
		if (str(b, "email").isEmpty() || find(arr(mState, "accounts"), "email", str(b, "email")) != null) {
			throw new Failure("Email already exists", "1002");
		}
		if (!str(b, "password").equals(str(b, "password_confirmation"))) {
			throw new Failure("Password confirmation does not match", "1005");
		}
		int id = nextId();
		JsonObject named = arr(b, "patients").size() > 0 ? arr(b, "patients").get(0).getAsJsonObject() : b;
		JsonObject p = json("id", id, "first_name", str(named, "first_name"),
				"last_name", str(named, "last_name"), "email", str(b, "email"),
				"allow_mobile_change", bool(b, "allow_change_i_will_i_may"), "game_choice", num(g, "game_choice"),
				"device_token", "", "device_type", "android");
		for (JsonElement name : arr(g, "conditions")) {
			JsonObject cond = json("id", String.valueOf(nextId()), "name", name.getAsString());
			arr(p, "conditions").add(cond);
		}
		for (JsonElement name : arr(g, "triggers")) {
			arr(p, "triggers").add(trigger(name.getAsString(), arr(p, "triggers").size() + 1));
		}
		arr(mState, "patients").add(p);
		JsonObject a = json("email", str(b, "email"), "password", str(b, "password"),
				"access_code", Integer.toHexString(id), "first_name", str(b, "first_name"),
				"last_name", str(b, "last_name"), "condition", str(g, "condition"),
				"allow_change", String.valueOf(bool(b, "allow_change_i_will_i_may")),
				"group_code", str(g, "code"), "patient_id", id);
		for (String key : new String[] { "address", "city", "state", "zip_code", "home_phone", "mobile_phone" }) {
			a.addProperty(key, str(b, key));
		}
		a.add("track_conditions", arr(b, "track_conditions"));
		a.add("demographic_answers", arr(b, "demographic_answers"));
		arr(mState, "accounts").add(a);
		if (invitation != null) {
			invitation.addProperty("state", "accepted");
		}
		return ok("access_code", str(a, "access_code"), "email", str(a, "email"),
				"condition", str(a, "condition"));
	}

	// ===== API host: tokens, invitation, tracks, code =====

	private JsonObject issueToken(String email) {
		JsonObject t = json("token", UUID.randomUUID().toString().replace("-", ""),
				"refresh_token", UUID.randomUUID().toString().replace("-", ""));
		t.addProperty("expires_at", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
				.format(Instant.now().plusSeconds(num(obj(mState, "settings"), "token_ttl_seconds"))));
		t.addProperty("email", email);
		arr(mState, "api_tokens").add(t);
		JsonObject reply = t.deepCopy();
		reply.remove("email");
		return reply;
	}

	private Object auth(Call c) throws Failure {
		JsonObject b = c.json();
		if (!str(b, "client_uid").equals(str(obj(mState, "settings"), "client_uid"))) {
			throw new Failure("Unknown client", "401", 401);
		}
		if ("mobile_pin".equals(str(b, "auth_type"))) {
			JsonObject a = find(arr(mState, "accounts"), "email", str(b, "user_email"));
			if (a == null || !str(a, "access_code").equalsIgnoreCase(str(b, "patient_mobile_pin"))) {
				throw new Failure("Wrong e-mail or pin", "401", 401);
			}
			return issueToken(str(a, "email"));
		}
		return issueToken("");
	}

	private Object refresh(Call c) throws Failure {
		JsonObject b = c.json();
		JsonArray tokens = arr(mState, "api_tokens");
		for (int i = 0; i < tokens.size(); i++) {
			JsonObject t = tokens.get(i).getAsJsonObject();
			if (str(t, "token").equals(str(b, "token")) && str(t, "refresh_token").equals(str(b, "refresh_token"))) {
				tokens.remove(i);
				return issueToken(str(t, "email"));
			}
		}
		throw new Failure("Unknown refresh token", "401", 401);
	}

	private Object invitation(Call c) throws Failure {
		JsonObject inv = find(arr(mState, "invitations"), "token", c.args[0]);
		if (inv == null) {
			throw new Failure("Invitation not found", "1003");
		}
		return inv;
	}

	private Object invalidateInvitation(Call c) throws Failure {
		JsonObject inv = find(arr(mState, "invitations"), "id", c.args[0]);
		if (inv == null) {
			throw new Failure("Invitation not found", "1003", 404);
		}
		inv.addProperty("state", "invalidated");
		return inv;
	}

	private JsonObject groupById(String id) throws Failure {
		JsonObject g = find(arr(mState, "group_codes"), "id", id);
		if (g == null) {
			throw new Failure("Unknown code", "1001", 404);
		}
		return g;
	}

	private Object tracks(Call c) throws Failure {
		return new Raw("application/json", GSON.toJson(arr(groupById(c.args[0]), "tracks")));
	}

	private Object code(Call c) throws Failure {
		JsonObject g = groupById(c.args[0]);
		JsonObject o = json("code", str(g, "code"), "terms_and_conditions", str(g, "terms_and_conditions"),
				"additional_message", str(g, "additional_message"));
		return o;
	}

	// ===== Patient record =====

	private Object patientSync(Call c) throws Exception {
		JsonObject p = find(arr(mState, "patients"), "id", c.args[0]);
		if (p == null) {
			throw new Failure("Unknown patient", "1004", 404);
		}
		PatientXml.merge(p, c.body);
		return new Raw("application/xml", PatientXml.write(p));
	}

	/** Merges like the patient sync, then reads every source-backed measurement from the server's source data. */
	private Object sourceSync(Call c) throws Exception {
		JsonObject a = find(arr(mState, "accounts"), "access_code", c.args[0]);
		if (a == null) {
			throw new Failure("Unknown user code", "1004", 404);
		}
		JsonObject p = patient(str(a, "patient_id"));
		PatientXml.merge(p, c.body);
		int count = num(p, "source_syncs");
		p.addProperty("source_syncs", count + 1);
		for (JsonElement me : arr(p, "measurements")) {
			JsonObject m = me.getAsJsonObject();
			JsonObject src = m.has("source") ? find(arr(mState, "sources"), "id", str(m.getAsJsonObject("source"), "id")) : null;
			if (src != null && arr(src, "readings").size() > 0) {
				JsonArray readings = arr(src, "readings");
				obj(today(p), "readings").add(str(m, "id"), readings.get(count % readings.size()));
				m.getAsJsonObject("source").addProperty("lastsync", LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a")));
			}
		}
		return new Raw("application/xml", PatientXml.write(p));
	}

	/**
	 * Goals from the stored goal windows: Goal::Points counts the settings' points per scheduled dose
	 * taken and per reading on the days of the window; Goal::Reminder counts the days with every
	 * scheduled dose taken. Reached goals are completed, past ones missed, the rest current.
	 */
	private Object goals(Call c) throws Failure {
		JsonObject p = patientOf(c.args[0]);
		JsonObject o = new JsonObject();
		for (String list : new String[] { "current", "completed", "missed" }) {
			o.add(list, new JsonArray());
		}
		LocalDate today = LocalDate.now();
		JsonObject settings = obj(mState, "settings");
		for (JsonElement ge : arr(p, "goals")) {
			JsonObject g = ge.getAsJsonObject();
			LocalDate start = LocalDate.parse(str(g, "start"));
			LocalDate end = start.plusDays(num(g, "length_days") - 1);
			int total = 0;
			int target = num(g, "target");
			for (LocalDate d = start; !d.isAfter(end) && !d.isAfter(today); d = d.plusDays(1)) {
				JsonObject day = obj(p, "days").has(d.toString()) ? obj(obj(p, "days"), d.toString()) : new JsonObject();
				int taken = 0;
				int scheduled = 0;
				for (JsonElement rx : arr(p, "prescriptions")) {
					for (JsonElement dose : arr(rx.getAsJsonObject(), "doses")) {
						if (str(dose.getAsJsonObject(), "type").equals("Dose::Scheduled")) {
							scheduled++;
							taken += bool(obj(day, "taken"), str(dose.getAsJsonObject(), "id")) ? 1 : 0;
						}
					}
				}
				int readings = obj(day, "readings").size() + obj(day, "context_readings").size();
				total += str(g, "type").equals("Goal::Reminder") ? (scheduled > 0 && taken == scheduled ? 1 : 0) : num(settings, "points_per_dose") * taken
						+ num(settings, "points_per_reading") * readings;
			}
			int percent = target <= 0 ? 100 : Math.min(100, total * 100 / target);
			JsonObject goal = json("type", str(g, "type"),
					"date", end.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), "percent_complete", percent,
					"mobile_status_message", total + " of " + target + " " + str(g, "message"),
					"total_points", String.valueOf(total), "target_points", String.valueOf(target),
					"reward", str(g, "reward"));
			arr(o, percent >= 100 ? "completed" : end.isBefore(today) ? "missed" : "current").add(goal);
		}
		return o;
	}

	/**
	 * Stores the sent points state (a JSON string inside the body) over the stored one, keeping the
	 * server's streak settings, and returns the stored state.
	 */
	private Object points(Call c) throws Failure {
		JsonObject p = patientOf(c.args[0]);
		JsonObject stored = obj(p, "points_state");
		JsonObject sent = JsonParser.parseString(str(c.json(), "points_state")).getAsJsonObject();
		JsonObject settings = obj(stored, "points_streak").deepCopy();
		// A device's first sync (first_sync true) takes the server's state instead of sending its defaults.
		for (Map.Entry<String, JsonElement> e : bool(sent, "first_sync") && stored.size() > 1 ? new JsonObject().entrySet() : sent.entrySet()) {
			stored.add(e.getKey(), e.getValue());
		}
		JsonObject streak = obj(stored, "points_streak");
		for (Map.Entry<String, JsonElement> e : settings.entrySet()) {
			if (!e.getKey().startsWith("accumulated_") && !e.getKey().equals("current_streak_length") && !e.getKey().equals("daily_streak_points")) {
				streak.add(e.getKey(), e.getValue());
			}
		}
		stored.addProperty("first_sync", false);
		return stored;
	}

	// ===== Prescriptions =====

	private static String time(String appTime) throws Failure {
		// The app sends "8:00AM" (minutes may be unpadded, "8:5AM"); stored as "HH:mm".
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2})\\s*([AaPp])?").matcher(appTime);
		if (!m.find()) {
			throw new Failure("Unreadable dose time " + appTime, "1010");
		}
		int h = Integer.parseInt(m.group(1));
		if (m.group(3) != null) {
			h = h % 12 + (m.group(3).equalsIgnoreCase("p") ? 12 : 0);
		}
		return String.format("%02d:%02d", h, Integer.parseInt(m.group(2)));
	}

	private JsonObject alarm(JsonObject a, JsonObject from) throws Failure {
		if (str(a, "id").isEmpty()) {
			a.addProperty("id", String.valueOf(nextId()));
		}
		a.addProperty("enabled", bool(from, "enabled"));
		a.addProperty("weekday", time(str(from, "weekday_time")));
		a.addProperty("weekend", time(str(from, "weekend_time")));
		return a;
	}

	/** Applies Rails-style doses_attributes: _destroy "1" removes, an empty id adds, others update. */
	private void applyDoses(JsonObject rx, JsonArray attributes) throws Failure {
		JsonArray doses = arr(rx, "doses");
		for (JsonElement e : attributes) {
			JsonObject at = e.getAsJsonObject();
			JsonObject dose = str(at, "id").isEmpty() ? null : find(doses, "id", str(at, "id"));
			if (bool(at, "_destroy")) {
				if (dose != null) {
					doses.remove(dose);
				}
				continue;
			}
			if (dose == null) {
				dose = new JsonObject();
				dose.addProperty("id", nextId());
				doses.add(dose);
			}
			dose.addProperty("type", str(at, "type").isEmpty() ? "Dose::Scheduled" : str(at, "type"));
			dose.addProperty("time_window", str(at, "time_window"));
			JsonArray alarms = arr(at, "dose_alarms_attributes");
			JsonObject alarmAt = alarms.size() > 0 ? alarms.get(0).getAsJsonObject() : null;
			if (alarmAt == null || bool(alarmAt, "_destroy") || !str(dose, "type").equals("Dose::Scheduled")) {
				dose.remove("alarm");
			} else {
				dose.add("alarm", alarm(obj(dose, "alarm"), alarmAt));
			}
		}
	}

	private Object createPrescriptions(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		for (JsonElement e : arr(c.json(), "prescriptions")) {
			JsonObject at = e.getAsJsonObject();
			if (str(at, "name").trim().isEmpty()) {
				throw new Failure("Name can't be blank", "1006");
			}
			JsonObject rx = json("id", nextId(), "name", str(at, "name").trim(), "sort_number", nextSort(arr(p, "prescriptions")));
			applyDoses(rx, arr(at, "doses_attributes"));
			arr(p, "prescriptions").add(rx);
		}
		return ok();
	}

	private Object updatePrescription(Call c) throws Failure {
		JsonObject rx = owner("prescriptions", c.args[0], "Unknown prescription")[1];
		JsonObject b = c.json();
		if (!str(b, "name").trim().isEmpty()) {
			rx.addProperty("name", str(b, "name").trim());
		}
		applyDoses(rx, arr(b, "doses_attributes"));
		return ok();
	}

	// ===== Triggers =====

	private JsonObject trigger(String name, int sort) {
		JsonObject t = json("id", nextId(), "name", name, "sort_number", sort, "enabled", true);
		return t;
	}

	private Object saveTriggers(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		JsonObject b = c.json();
		for (JsonElement e : arr(b, "triggers")) {
			JsonObject at = e.getAsJsonObject();
			JsonObject t = find(arr(p, "triggers"), "id", str(at, "id"));
			if (t == null) {
				throw new Failure("Unknown trigger " + str(at, "id"), "1004");
			}
			if (at.has("enabled")) {
				t.addProperty("enabled", bool(at, "enabled"));
			}
			if (at.has("sort_number")) {
				t.addProperty("sort_number", num(at, "sort_number"));
			}
		}
		JsonObject o = ok();
		JsonArray created = arr(o, "new_triggers");
		for (JsonElement e : arr(b, "create_triggers")) {
			JsonObject at = e.getAsJsonObject();
			JsonObject t = trigger(str(at, "name"), num(at, "sort_number"));
			arr(p, "triggers").add(t);
			if (bool(at, "checked")) {
				arr(today(p), "triggers").add(str(t, "id"));
			}
			JsonObject n = json("id", num(t, "id"), "name", str(t, "name"));
			created.add(n);
		}
		return o;
	}

	private Object createTrigger(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		String name = str(c.json(), "trigger_name").trim();
		if (name.isEmpty()) {
			throw new Failure("Name can't be blank", "1006");
		}
		JsonObject t = trigger(name, nextSort(arr(p, "triggers")));
		arr(p, "triggers").add(t);
		return ok("trigger", t);
	}

	private Object toggleTrigger(Call c) throws Failure {
		JsonObject t = owner("triggers", c.args[0], "Unknown trigger")[1];
		t.addProperty("enabled", !t.get("enabled").getAsBoolean());
		return ok("trigger", t);
	}

	// ===== Measurements =====

	/** The catalogue entries the patient does not track yet. */
	private Object catalogue(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(mState, "catalogue")) {
			if (find(arr(p, "measurements"), "catalogue_id", str(e.getAsJsonObject(), "id")) == null) {
				list.add(e);
			}
		}
		JsonObject o = new JsonObject();
		o.add("measurements", list);
		return o;
	}

	private JsonObject context(String name, boolean custom) {
		JsonObject ctx = json("id", nextId(), "name", name, "custom", custom);
		return ctx;
	}

	private void setSource(JsonObject m, String sourceId) {
		JsonObject src = find(arr(mState, "sources"), "id", sourceId);
		if (src == null || sourceId.isEmpty() || sourceId.equals("0")) {
			m.remove("source");
		} else {
			JsonObject s = json("id", str(src, "id"), "name", str(src, "name"), "lastsync", "");
			m.add("source", s);
		}
	}

	private Object addMeasurement(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		JsonObject b = c.json();
		JsonObject cat = find(arr(mState, "catalogue"), "id", str(b, "measurement_id"));
		if (cat == null) {
			throw new Failure("Unknown measurement", "1004");
		}
		if (find(arr(p, "measurements"), "catalogue_id", str(cat, "id")) != null) {
			throw new Failure("Measurement is already tracked", "1007");
		}
		JsonObject m = json("id", nextId(), "catalogue_id", num(cat, "id"), "name", str(cat, "name"),
				"unit", str(cat, "unit"), "format", str(cat, "format_style"), "custom", false,
				"target", str(b, "target_value"), "removable", "true");
		for (JsonElement name : arr(b, "contexts")) {
			arr(m, "contexts").add(context(name.getAsString(), false));
		}
		for (JsonElement name : arr(b, "custom_contexts")) {
			arr(m, "contexts").add(context(name.getAsString(), true));
		}
		setSource(m, str(b, "measurement_source_id"));
		arr(p, "measurements").add(m);
		return ok();
	}

	/** The MeasurementResponseObj shape: status, measurement and its contexts. */
	private JsonObject measurementReply(JsonObject p, JsonObject m) {
		JsonObject o = ok();
		JsonObject model = json("id", num(m, "id"), "patient_id", num(p, "id"), "name", str(m, "name"),
				"unit", str(m, "unit"), "target_value", str(m, "target"));
		JsonArray names = new JsonArray();
		JsonArray contexts = new JsonArray();
		for (JsonElement ce : arr(m, "contexts")) {
			names.add(str(ce.getAsJsonObject(), "name"));
			JsonObject ctx = json("patient_custom_measurement_id", num(m, "id"),
					"patient_measurement_id", num(m, "id"), "name", str(ce.getAsJsonObject(), "name"));
			contexts.add(ctx);
		}
		model.add("custom_contexts", names);
		o.add("measurement", model);
		o.add("contexts", contexts);
		return o;
	}

	private Object createCustomMeasurement(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		JsonObject b = c.json();
		if (str(b, "name").trim().isEmpty()) {
			throw new Failure("Name can't be blank", "1006");
		}
		JsonObject m = json("id", nextId(), "name", str(b, "name").trim(), "unit", str(b, "unit"),
				"format", str(obj(mState, "settings"), "custom_measurement_format"), "custom", true,
				"target", str(b, "target_value"), "removable", "true");
		for (JsonElement name : arr(b, "custom_contexts")) {
			arr(m, "contexts").add(context(name.getAsString(), true));
		}
		arr(p, "measurements").add(m);
		return measurementReply(p, m);
	}

	/** Takes both bodies the code builds: UpdateMeasurements and MeasurementModel. */
	private Object updateMeasurement(Call c) throws Failure {
		JsonObject[] hit = owner("measurements", c.args[0], "Unknown measurement");
		JsonObject m = hit[1];
		JsonObject b = c.json();
		for (String key : new String[] { "name", "unit" }) {
			if (!str(b, key).trim().isEmpty()) {
				m.addProperty(key, str(b, key).trim());
			}
		}
		if (b.has("target_value")) {
			m.addProperty("target", str(b, "target_value"));
		}
		if (b.has("measurement_source_id")) {
			setSource(m, str(b, "measurement_source_id"));
		}
		JsonArray contexts = arr(m, "contexts");
		for (String key : new String[] { "delete_custom_contexts", "delete_contexts" }) {
			for (JsonElement id : arr(b, key)) {
				JsonObject ctx = find(contexts, "id", id.getAsString());
				if (ctx != null) {
					contexts.remove(ctx);
				}
			}
		}
		for (String key : new String[] { "new_custom_contexts", "custom_contexts" }) {
			for (JsonElement name : arr(b, key)) {
				if (find(contexts, "name", name.getAsString()) == null) {
					contexts.add(context(name.getAsString(), true));
				}
			}
		}
		return measurementReply(hit[0], m);
	}

	// ===== Resources, help, journals, sharing =====

	/** ResourcesResponseObj: the patient's own note, documents and links, or the education or help lists. */
	private Object resources(Call c, String kind) throws Failure {
		JsonObject p = patient(c.args[0]);
		JsonObject r = obj(mState, "resources");
		JsonObject o = ok("organization_name", str(r, "organization_name"));
		if (kind.equals("patient")) {
			JsonObject own = obj(p, "resources");
			o.addProperty("note", str(own, "note"));
			o.add("note_updated", own.get("note_updated"));
			o.add("patient_documents", arr(own, "patient_documents"));
			o.add("patient_links", arr(own, "patient_links"));
		} else if (kind.equals("education")) {
			o.add("abriiz_guide", r.get("abriiz_guide"));
			o.add("abriiz_resources", arr(r, "abriiz_resources"));
			o.add("organization_resources", arr(r, "organization_resources"));
		} else {
			o.add("abriiz_resources", arr(r, "help"));
			o.add("organization_resources", arr(r, "organization_help"));
		}
		o.add("languages", arr(r, "languages"));
		return o;
	}

	private Object journals(Call c) throws Failure {
		JsonArray entries = new JsonArray();
		JsonArray stored = arr(patientOf(c.args[0]), "journal_entries");
		for (int i = stored.size() - 1; i >= 0; i--) {
			entries.add(stored.get(i));
		}
		return ok("journal_entries", entries);
	}

	private static String comment(JsonObject b) throws Failure {
		if (str(b, "comment").trim().isEmpty()) {
			throw new Failure("Comment can't be blank", "1006");
		}
		return str(b, "comment");
	}

	private Object createJournal(Call c) throws Failure {
		JsonObject p = patientOf(c.args[0]);
		String comment = comment(c.json());
		JsonObject j = json("id", String.valueOf(nextId()), "comment", comment, "created_at", now(),
				"updated_at", now());
		arr(p, "journal_entries").add(j);
		return ok("journal_entry", j);
	}

	private Object updateJournal(Call c) throws Failure {
		JsonObject j = owner("journal_entries", c.args[0], "Unknown journal entry")[1];
		j.addProperty("comment", comment(c.json()));
		j.addProperty("updated_at", now());
		return ok("journal_entry", j);
	}

	private Object shareInvitations(Call c) throws Failure {
		return ok("invitations", arr(patient(c.args[0]), "share_invitations"));
	}

	/** Body {recipient (or email), access_level, personal_message}; a recipient already invited gives state "duplicate". */
	private Object createShareInvitation(Call c) throws Failure {
		JsonObject p = patient(c.args[0]);
		JsonObject b = c.json();
		String recipient = str(b, b.has("recipient") ? "recipient" : "email").trim();
		if (!recipient.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Failure("Recipient is not a valid e-mail address", "1008");
		}
		JsonObject inv = json("id", String.valueOf(nextId()), "recipient", recipient,
				"access_level", num(b, "access_level"), "personal_message", str(b, "personal_message"),
				"state", find(arr(p, "share_invitations"), "recipient", recipient) != null ? "duplicate" : "pending",
				"sent_count", 1, "created_at", now());
		arr(p, "share_invitations").add(inv);
		return ok("invitation", inv);
	}

	private Object resendShareInvitation(Call c) throws Failure {
		JsonObject inv = owner("share_invitations", c.args[0], "Unknown invitation")[1];
		if (!str(inv, "state").equals("pending")) {
			throw new Failure("Only pending invitations can be resent", "1009");
		}
		inv.addProperty("sent_count", num(inv, "sent_count") + 1);
		return ok();
	}

	// ===== Game =====

	private Object saveGame(Call c) throws Failure {
		JsonObject p = patientOf(c.args[0]);
		JsonObject b = c.json();
		if (!str(b, "game_state").isEmpty()) {
			JsonObject state = JsonParser.parseString(str(b, "game_state")).getAsJsonObject();
			state.addProperty("lastSync", now());
			obj(p, "game_states").add(String.valueOf(num(b, "game_choice")), state);
		}
		return ok();
	}

	/** The stored state for the sent game choice; failing that the sent state, else an empty one (the app's defaults). */
	private Object loadGame(Call c) throws Failure {
		JsonObject p = patientOf(c.args[0]);
		JsonObject b = c.json();
		JsonObject states = obj(p, "game_states");
		String choice = String.valueOf(num(b, "game_choice"));
		if (!states.has(choice)) {
			JsonObject state = str(b, "game_state").isEmpty() ? new JsonObject() : JsonParser.parseString(str(b, "game_state")).getAsJsonObject();
			state.addProperty("lastSync", now());
			states.add(choice, state);
		}
		return states.get(choice);
	}

	private Object carePartners(Call c) throws Failure {
		return new Raw("application/json", GSON.toJson(arr(patientOf(c.args[0]), "care_partners")));
	}

	/** Stores the share for the known partners; with none of them, the reply is empty (the app's error case). */
	private Object share(Call c) throws Failure {
		JsonObject p = patientOf(c.args[0]);
		JsonObject data = JsonParser.parseString(str(c.json(), "share_data")).getAsJsonObject();
		JsonArray names = new JsonArray();
		for (JsonElement id : arr(data, "care_partners")) {
			JsonObject partner = find(arr(p, "care_partners"), "id", String.valueOf(id.getAsInt()));
			if (partner != null) {
				names.add(str(partner, "name"));
			}
		}
		if (names.size() == 0) {
			return new Raw("text/plain", "");
		}
		data.add("shared_with", names);
		data.addProperty("shared_at", now());
		arr(p, "shares").add(data);
		return ok("shared_with", names);
	}
}
