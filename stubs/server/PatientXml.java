/*
 * Part of the small working replacement for the app's backend server (stubs/server, see
 * BackendServer). Writes a stored patient record as the Patient XML the app reads with XStream
 * (element names from the @XStreamAlias annotations of data.Patient and its classes) and merges
 * the Patient XML the app sends back into the stored record.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import static server.BackendServer.arr;
import static server.BackendServer.num;
import static server.BackendServer.obj;
import static server.BackendServer.str;

final class PatientXml {

	private PatientXml() {
	}

	/**
	 * The whole record: basic information plus one Day per stored date and today, oldest first.
	 * Every Day holds every prescription and dose, condition, trigger and measurement.
	 */
	static String write(JsonObject p) {
		StringBuilder x = new StringBuilder("<Patient>");
		el(x, "FirstName", str(p, "first_name"));
		el(x, "LastName", str(p, "last_name"));
		el(x, "EmailAddress", str(p, "email"));
		el(x, "PatientId", str(p, "id"));
		el(x, "AllowMobileChange", String.valueOf(p.get("allow_mobile_change").getAsBoolean()));
		x.append("<BasicInformation><Game>");
		el(x, "GameChoice", String.valueOf(num(p, "game_choice")));
		x.append("</Game>");
		JsonObject q = p.has("questionaire") ? p.getAsJsonObject("questionaire") : null;
		if (q != null) {
			x.append("<Questionaire>");
			el(x, "Link", str(q, "link"));
			el(x, "TimeToNotify", str(q, "time"));
			x.append("</Questionaire>");
		}
		el(x, "DeviceToken", str(p, "device_token"));
		el(x, "DeviceType", str(p, "device_type"));
		conditions(x, p, new JsonArray());
		triggers(x, p, new JsonArray());
		prescriptions(x, p, null);
		x.append("</BasicInformation><EverydayInformation>");
		JsonObject days = obj(p, "days");
		TreeSet<String> dates = new TreeSet<String>(days.keySet());
		dates.add(LocalDate.now().toString());
		for (String date : dates) {
			day(x, p, date, days.has(date) ? days.getAsJsonObject(date) : new JsonObject());
		}
		return x.append("</EverydayInformation></Patient>").toString();
	}

	private static void day(StringBuilder x, JsonObject p, String date, JsonObject d) {
		x.append("<Day>");
		el(x, "Date", date);
		el(x, "Dirty", "NO");
		el(x, "AsthmaAttack", str(d, "attack"));
		el(x, "RescueCount", String.valueOf(num(d, "rescue")));
		x.append("<PatientMeasurements>");
		JsonObject readings = obj(d, "readings");
		JsonObject contextReadings = obj(d, "context_readings");
		for (JsonElement e : arr(p, "measurements")) {
			JsonObject m = e.getAsJsonObject();
			JsonObject src = m.has("source") ? m.getAsJsonObject("source") : new JsonObject();
			x.append("<PatientMeasurement>");
			el(x, "id", str(m, "id"));
			el(x, "name", str(m, "name"));
			el(x, "unit", str(m, "unit"));
			el(x, "format", str(m, "format"));
			x.append("<source>");
			el(x, "name", str(src, "name"));
			el(x, "lastsync", str(src, "lastsync"));
			el(x, "id", str(src, "id"));
			x.append("</source>");
			el(x, "iscustom", String.valueOf(m.get("custom").getAsBoolean()));
			el(x, "recording", str(readings, str(m, "id")));
			// A measurement without contexts has no context list at all (the app tests for null).
			if (arr(m, "contexts").size() > 0) {
				x.append("<PatientMeasurementContexts>");
				for (JsonElement ce : arr(m, "contexts")) {
					JsonObject c = ce.getAsJsonObject();
					x.append("<PatientMeasurementContext>");
					el(x, "id", str(c, "id"));
					el(x, "name", str(c, "name"));
					el(x, "iscustom", String.valueOf(c.get("custom").getAsBoolean()));
					el(x, "recording", str(contextReadings, str(c, "id")));
					x.append("</PatientMeasurementContext>");
				}
				x.append("</PatientMeasurementContexts>");
			}
			el(x, "target", str(m, "target"));
			el(x, "removable", str(m, "removable"));
			el(x, "sourceavailable", String.valueOf(m.has("source")));
			x.append("</PatientMeasurement>");
		}
		x.append("</PatientMeasurements>");
		prescriptions(x, p, d);
		conditions(x, p, arr(d, "symptoms"));
		triggers(x, p, arr(d, "triggers"));
		x.append("</Day>");
	}

	/** With a day, doses carry its taken state and no alarm or time window, as Patient.getToday makes them. */
	private static void prescriptions(StringBuilder x, JsonObject p, JsonObject day) {
		x.append("<Prescriptions>");
		for (JsonElement e : arr(p, "prescriptions")) {
			JsonObject rx = e.getAsJsonObject();
			x.append("<Prescription>");
			el(x, "PrescriptionId", str(rx, "id"));
			el(x, "PrescriptionName", str(rx, "name"));
			x.append("<Doses>");
			for (JsonElement de : arr(rx, "doses")) {
				JsonObject dose = de.getAsJsonObject();
				boolean scheduled = "Dose::Scheduled".equalsIgnoreCase(str(dose, "type"));
				x.append("<Dose>");
				el(x, "DoseId", str(dose, "id"));
				if (day == null) {
					el(x, "TimeWindow", str(dose, "time_window"));
					if (dose.has("alarm")) {
						JsonObject a = dose.getAsJsonObject("alarm");
						String today = LocalDate.now().toString();
						x.append("<Alarm>");
						el(x, "destroy", "0");
						el(x, "AlarmEnabled", String.valueOf(a.get("enabled").getAsBoolean()));
						el(x, "AlarmId", str(a, "id"));
						el(x, "WeekdayTime", today + " " + str(a, "weekday") + ":00");
						el(x, "WeekendTime", today + " " + str(a, "weekend") + ":00");
						x.append("</Alarm>");
					}
				} else if (scheduled) {
					el(x, "Taken", String.valueOf(obj(day, "taken").has(str(dose, "id"))
							&& obj(day, "taken").get(str(dose, "id")).getAsBoolean()));
				} else {
					el(x, "TakenCount", String.valueOf(num(obj(day, "taken_count"), str(dose, "id"))));
				}
				el(x, "DoseType", str(dose, "type"));
				el(x, "destroy", "0");
				x.append("</Dose>");
			}
			x.append("</Doses>");
			el(x, "sortNumber", String.valueOf(num(rx, "sort_number")));
			x.append("</Prescription>");
		}
		x.append("</Prescriptions>");
	}

	private static void conditions(StringBuilder x, JsonObject p, JsonArray selected) {
		x.append("<Conditions>");
		for (JsonElement e : arr(p, "conditions")) {
			JsonObject c = e.getAsJsonObject();
			x.append("<Condition>");
			el(x, "Id", str(c, "id"));
			el(x, "Name", str(c, "name"));
			el(x, "Selected", String.valueOf(selected.contains(new JsonPrimitive(str(c, "id")))));
			x.append("</Condition>");
		}
		x.append("</Conditions>");
	}

	/** Only enabled triggers are listed, highest sort number first (the app adds new ones on top). */
	private static void triggers(StringBuilder x, JsonObject p, JsonArray selected) {
		x.append("<Triggers>");
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonElement e : arr(p, "triggers")) {
			sorted.add(e.getAsJsonObject());
		}
		sorted.sort((a, b) -> num(b, "sort_number") - num(a, "sort_number"));
		for (JsonObject t : sorted) {
			if (t.get("enabled").getAsBoolean()) {
				x.append("<Trigger>");
				el(x, "id", str(t, "id"));
				el(x, "name", str(t, "name"));
				el(x, "selected", String.valueOf(selected.contains(new JsonPrimitive(str(t, "id")))));
				el(x, "sortNumber", String.valueOf(num(t, "sort_number")));
				x.append("</Trigger>");
			}
		}
		x.append("</Triggers>");
	}

	/**
	 * Merges a Patient XML sent by the app: the device token and type, and every Day marked dirty
	 * (its attack, rescue count, doses taken, symptoms, triggers and readings replace the stored
	 * day). An empty body merges nothing.
	 */
	static void merge(JsonObject p, String xml) throws Exception {
		if (xml == null || xml.trim().isEmpty()) {
			return;
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element basic = child(root, "BasicInformation");
		if (basic != null) {
			String token = text(child(basic, "DeviceToken"));
			if (!token.isEmpty()) {
				p.addProperty("device_token", token);
				p.addProperty("device_type", text(child(basic, "DeviceType")));
			}
		}
		for (Element day : children(child(root, "EverydayInformation"), "Day")) {
			if (!"YES".equalsIgnoreCase(text(child(day, "Dirty")))) {
				continue;
			}
			JsonObject d = new JsonObject();
			d.addProperty("attack", text(child(day, "AsthmaAttack")));
			d.addProperty("rescue", text(child(day, "RescueCount")).isEmpty() ? 0 : Integer.parseInt(text(child(day, "RescueCount"))));
			JsonObject taken = obj(d, "taken");
			JsonObject takenCount = obj(d, "taken_count");
			for (Element rx : children(child(day, "Prescriptions"), "Prescription")) {
				for (Element dose : children(child(rx, "Doses"), "Dose")) {
					String id = text(child(dose, "DoseId"));
					if (!text(child(dose, "Taken")).isEmpty()) {
						taken.addProperty(id, Boolean.parseBoolean(text(child(dose, "Taken"))));
					}
					if (!text(child(dose, "TakenCount")).isEmpty()) {
						takenCount.addProperty(id, Integer.parseInt(text(child(dose, "TakenCount"))));
					}
				}
			}
			for (Element c : children(child(day, "Conditions"), "Condition")) {
				if (Boolean.parseBoolean(text(child(c, "Selected")))) {
					arr(d, "symptoms").add(text(child(c, "Id")));
				}
			}
			for (Element t : children(child(day, "Triggers"), "Trigger")) {
				if (Boolean.parseBoolean(text(child(t, "selected")))) {
					arr(d, "triggers").add(text(child(t, "id")));
				}
			}
			for (Element m : children(child(day, "PatientMeasurements"), "PatientMeasurement")) {
				if (!text(child(m, "recording")).isEmpty()) {
					obj(d, "readings").addProperty(text(child(m, "id")), text(child(m, "recording")));
				}
				for (Element c : children(child(m, "PatientMeasurementContexts"), "PatientMeasurementContext")) {
					if (!text(child(c, "recording")).isEmpty()) {
						obj(d, "context_readings").addProperty(text(child(c, "id")), text(child(c, "recording")));
					}
				}
			}
			obj(p, "days").add(text(child(day, "Date")), d);
		}
	}

	private static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(name)) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent().trim();
	}

	private static void el(StringBuilder x, String name, String value) {
		x.append('<').append(name).append('>');
		for (char c : value.toCharArray()) {
			x.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
		}
		x.append("</").append(name).append('>');
	}
}
