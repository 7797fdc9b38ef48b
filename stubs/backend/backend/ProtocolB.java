package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import backend.BackendServer.Answer;
import backend.BackendServer.Call;

/**
 * Backend stand-in (test code, not part of the app): protocol B, JSON over /test/core/starfall/... The
 * device id header names the caller; POST bodies come AES-encrypted under an RSA-wrapped key, answers go
 * back encrypted for the device's public key (headers encryption, key, signature). Also serves the
 * check-in helpers (/test/core/checkInMapping, /test/core/static/checkInLogicv2.min.js) and the
 * my-account web part (/test/myaccount/...: session login, bouncer, help pages).
 */
final class ProtocolB {

	private static final long DAY = 24L * 3600 * 1000;

	private final State state;
	private final Codec codec;
	private final Gson gson = new Gson();

	ProtocolB(State state, Codec codec) {
		this.state = state;
		this.codec = codec;
	}

	Answer handle(Call call, String sub) throws Exception {
		State.Device device;
		synchronized (state) {
			state.requestLog.add("B " + sub);
			device = state.devices.get(String.valueOf(call.header("mtcdeviceid")));
		}
		String json = null;
		if ("POST".equals(call.method) && call.header("key") != null) {
			json = codec.decodeJson(call.header("key"), call.bodyText());
		}
		if (sub.startsWith("/auth/owner/")) {
			// before any login the app has no device id: then the list cannot be encrypted for it
			List<Map<String, String>> owners = new ArrayList<>();
			String lang = sub.substring("/auth/owner/".length());
			synchronized (state) {
				for (Map<String, String> o : state.seed.owners) {
					Map<String, String> m = new LinkedHashMap<>();
					m.put("name", o.getOrDefault("name_" + lang, o.get("name")));
					m.put("token", o.get("token"));
					owners.add(m);
				}
			}
			return device == null ? Answer.text("application/json", gson.toJson(owners)) : encrypted(device, owners);
		}
		State.User u = null;
		synchronized (state) {
			if (device != null) {
				u = state.user(device.user);
			}
		}
		if (u == null || !u.active) {
			return Answer.status(403, "unknown device");
		}
		synchronized (state) {
			if (sub.equals("/importtrip")) {
				return encrypted(device, importTrip(u, gson.fromJson(json, JsonObject.class)));
			}
			if (sub.equals("/getAccount")) {
				Map<String, String> m = new LinkedHashMap<>();
				m.put("username", u.email);
				m.put("email", u.email);
				m.put("pushMsisdn", u.phone);
				m.put("firstname", u.firstName);
				m.put("lastname", u.lastName);
				return encrypted(device, m);
			}
			if (sub.startsWith("/ccenter/message/")) {
				State.Message m = Sync.message(u, sub.substring("/ccenter/message/".length()));
				if (m == null) {
					return Answer.status(404, "no such message");
				}
				if (!m.deliveredTo.contains(device.id)) {
					m.deliveredTo.add(device.id);
				}
				return encrypted(device, message(m));
			}
			if (sub.startsWith("/ccenter/readmessage/")) {
				State.Message m = Sync.message(u, sub.substring("/ccenter/readmessage/".length()));
				if (m == null) {
					return Answer.status(404, "no such message");
				}
				m.read = true;
				return encrypted(device, new LinkedHashMap<>());
			}
			if (sub.equals("/ccenter/postAnswer")) {
				JsonObject a = gson.fromJson(json, JsonObject.class);
				State.Message m = Sync.message(u, a.has("msgStatusDeviceDBID") ? a.get("msgStatusDeviceDBID").getAsString() : null);
				if (m == null) {
					return Answer.status(404, "no such message");
				}
				m.answer = a.has("answer") ? a.get("answer").getAsString() : "";
				m.read = true;
				return encrypted(device, new LinkedHashMap<>());
			}
			if (sub.equals("/trips/edit/")) {
				JsonObject r = gson.fromJson(json, JsonObject.class);
				if ("DELETE_TRIP".equals(r.get("action").getAsString())) {
					long id = r.get("tripId").getAsLong();
					if (u.trips.removeIf(t -> t.id == id)) {
						u.deletedTrips.add(id);
						return encrypted(device, new LinkedHashMap<>());
					}
				}
				return Answer.status(404, "no such trip");
			}
			if (sub.equals("/sites/summary/")) {
				List<Map<String, Object>> list = new ArrayList<>();
				for (State.Site s : state.seed.sites) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("siteId", s.siteId);
					m.put("countryID", s.countryId);
					m.put("name", s.name);
					m.put("lat", s.lat);
					m.put("lon", s.lon);
					m.put("isOn", s.isOn);
					m.put("city", s.city);
					m.put("logoId", s.logoId);
					m.put("countryISO", s.countryISO);
					m.put("countryName", s.countryName);
					m.put("countryNameDE", s.countryNameDE);
					m.put("countryNameEN", s.countryNameEN);
					list.add(m);
				}
				return encrypted(device, list);
			}
			if (sub.startsWith("/sites/details/")) {
				State.Site s = site(sub.substring("/sites/details/".length()), false);
				return s == null ? Answer.status(404, "no such site") : encrypted(device, companySite(s));
			}
			if (sub.startsWith("/sites/image/")) {
				State.Site s = site(sub.substring("/sites/image/".length()), true);
				if (s == null) {
					return Answer.status(404, "no such image");
				}
				Map<String, String> m = new LinkedHashMap<>();
				m.put("image", Codec.base64(Pictures.logo(s.name, s.siteId)));
				return encrypted(device, m);
			}
		}
		return Answer.status(404, "not found: " + sub);
	}

	/** The JSON answer encrypted for the device (headers encryption, key, signature). */
	private Answer encrypted(State.Device device, Object value) throws Exception {
		Codec.Encrypted e = codec.encodeJson(gson.toJson(value), Codec.clientKey(device.publicKey));
		Answer a = Answer.text("application/json", e.body);
		a.headers.put("encryption", "tmencryption");
		a.headers.put("key", e.key);
		a.headers.put("signature", e.signature);
		return a;
	}

	/** /importtrip: booking code and last name find an importable booking, which becomes a trip of the user. */
	private Map<String, Object> importTrip(State.User u, JsonObject request) {
		String code = request.has("code") ? request.get("code").getAsString().trim() : "";
		String lastName = request.has("lastname") ? request.get("lastname").getAsString().trim() : "";
		Map<String, Object> status = new LinkedHashMap<>();
		if (!code.matches("[A-Za-z0-9]{6}") || lastName.isEmpty()) {
			status.put("code", 100);
			status.put("errorMsg", "Please enter the six-character booking code and the traveller's last name.");
			return status;
		}
		if (u.importQuota <= 0) {
			status.put("code", 200);
			return status;
		}
		for (State.Importable i : state.seed.importable) {
			if (i.code.equalsIgnoreCase(code) && Schedules.fold(i.lastName).equals(Schedules.fold(lastName))) {
				if (u.importedCodes.contains(i.code)) {
					status.put("code", -1);
					status.put("errorMsg", "The booking " + i.code + " has been imported already.");
					return status;
				}
				State.Trip t = new State.Trip();
				t.id = state.newId();
				t.code = i.trip.code;
				t.destination = i.trip.destination;
				t.pois.addAll(i.trip.pois);
				for (State.Item item : i.trip.items) {
					State.Item copy = new State.Item();
					copy.type = item.type;
					copy.id = state.newId();
					copy.start = item.start;
					copy.end = item.end;
					copy.fields.putAll(item.fields);
					copy.status = item.status;
					copy.startMillis = item.startMillis;
					copy.endMillis = item.endMillis;
					t.items.add(copy);
				}
				u.trips.add(t);
				u.importedCodes.add(i.code);
				u.importQuota--;
				status.put("code", 0);
				status.put("clientID", u.clientId);
				return status;
			}
		}
		status.put("code", -1);
		status.put("errorMsg", "No booking was found for " + code.toUpperCase() + " and " + lastName + ".");
		return status;
	}

	/** A CCCPMessage as Gson reads it. */
	private static Map<String, Object> message(State.Message m) {
		Map<String, Object> x = new LinkedHashMap<>();
		x.put("type", m.type);
		x.put("uuid", m.uuid);
		x.put("title", m.title);
		List<Map<String, Object>> components = new ArrayList<>();
		components.add(component("TEXT", m.text));
		components.add(component("DATE", State.formatDate(m.dateMillis, "dd.MM.yyyy")));
		if (m.url != null) {
			components.add(component("URL", m.url));
		}
		Map<String, Object> layout = new LinkedHashMap<>();
		layout.put("type", "DEFAULT");
		layout.put("components", components);
		x.put("layouts", List.of(layout));
		x.put("messageType", m.type);
		x.put("processingDate", m.dateMillis);
		x.put("expirationDateMillis", m.dateMillis + 30 * DAY);
		x.put("expirationDateString", State.formatDate(m.dateMillis + 30 * DAY, "yyyy-MM-dd HH:mm:ss"));
		x.put("communicationType", m.communicationType);
		x.put("msgStatusDeviceDBID", m.id);
		return x;
	}

	private static Map<String, Object> component(String valueType, String text) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("valueType", valueType);
		c.put("text", text);
		c.put("editable", false);
		c.put("required", false);
		return c;
	}

	private State.Site site(String id, boolean byLogo) {
		for (State.Site s : state.seed.sites) {
			if (String.valueOf(byLogo ? s.logoId : s.siteId).equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** A CompanySite as Gson reads it (keys = field names). */
	private static Map<String, Object> companySite(State.Site s) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", s.siteId);
		m.put("name", s.name);
		m.put("comment", s.comment);
		m.put("latitude", s.lat);
		m.put("longitude", s.lon);
		m.put("mapURL", s.mapURL);
		m.put("city", s.city);
		m.put("address", s.address);
		m.put("logo", Map.of("id", s.logoId));
		m.put("sitemapId", s.sitemapId);
		m.put("countryEN", s.countryNameEN);
		m.put("countryDE", s.countryNameDE);
		List<Map<String, Object>> props = new ArrayList<>();
		for (Map<String, String> p : s.properties) {
			Map<String, Object> pm = new LinkedHashMap<>(p);
			Map<String, Object> type = new LinkedHashMap<>();
			type.put("alias", p.get("typeAlias"));
			type.put("name", p.get("typeName"));
			pm.put("type", type);
			props.add(pm);
		}
		m.put("properties", props);
		m.put("facilities", plain(s.facilities));
		m.put("services", plain(s.services));
		m.put("country", Map.of("id", s.countryId));
		m.put("countryId", s.countryId);
		m.put("countryName", s.countryName);
		return m;
	}

	/** Seed records with "@attribute" keys as plain JSON keys. */
	private static List<Map<String, String>> plain(List<Map<String, String>> records) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : records) {
			Map<String, String> m = new LinkedHashMap<>();
			r.forEach((k, v) -> m.put(k.startsWith("@") ? k.substring(1) : k, v));
			list.add(m);
		}
		return list;
	}

	/* ---------------- check-in helpers ---------------- */

	/** The carrier's check-in form: which field (selector) takes which value (key). */
	Answer checkInMapping(Call call) {
		String carrier = call.param("carrier") == null ? "" : call.param("carrier").trim().toUpperCase();
		Map<String, Object> m = new LinkedHashMap<>();
		synchronized (state) {
			state.requestLog.add("checkInMapping " + carrier);
			m.put("carrier", carrier);
			for (Map<String, String> l : state.seed.checkinLinks) {
				if (carrier.equalsIgnoreCase(l.get("iata"))) {
					m.put("url", l.get("url"));
				}
			}
			m.put("html_items", state.seed.checkInForms.getOrDefault(carrier, new ArrayList<>()));
		}
		return Answer.text("application/json", gson.toJson(m));
	}

	/** The script that fills an airline's check-in form with the traveller's data. */
	Answer checkInLogic() {
		String js = "function insertData(clientData,requestData){"
				+ "if(!clientData||!clientData.html_items){clientData=window.clientData;requestData=window.requestData;}"
				+ "if(!clientData||!clientData.html_items){return 0;}"
				+ "var n=0;for(var i=0;i<clientData.html_items.length;i++){var it=clientData.html_items[i];"
				+ "if(!it.selector||it.value===undefined||it.value===null){continue;}"
				+ "var el=document.querySelector(it.selector);if(!el){continue;}"
				+ "el.value=it.value;n++;"
				+ "['input','change'].forEach(function(t){var e=document.createEvent('HTMLEvents');e.initEvent(t,true,false);el.dispatchEvent(e);});}"
				+ "return n;}"
				+ "insertData(window.clientData,window.requestData);\n";
		return Answer.text("application/javascript", js);
	}

	/* ---------------- my account (web) ---------------- */

	Answer myAccount(Call call, String sub) throws Exception {
		if (sub.equals("/core/starfall/auth/myaccountlogin")) {
			State.Device device;
			synchronized (state) {
				state.requestLog.add("B /auth/myaccountlogin");
				device = state.devices.get(String.valueOf(call.header("mtcdeviceid")));
				State.User u = device == null ? null : state.user(device.user);
				if (u == null || !u.active || call.header("key") == null) {
					return Answer.status(403, "unknown device");
				}
				codec.decodeJson(call.header("key"), call.bodyText());
				String sid = state.token(32);
				state.sessions.put(sid, u.email);
				Answer a = encrypted(device, Map.of("session", "created"));
				a.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/test/myaccount");
				return a;
			}
		}
		if (sub.equals("/bouncer")) {
			String sid = call.param("jid");
			String cookie = call.header("Cookie");
			if (sid == null && cookie != null) {
				for (String c : cookie.split(";")) {
					if (c.trim().startsWith("JSESSIONID=")) {
						sid = c.trim().substring("JSESSIONID=".length());
					}
				}
			}
			synchronized (state) {
				State.User u = sid == null ? null : state.user(state.sessions.get(sid));
				if (u == null) {
					return page(403, "My account", "<p>Your session has expired. Please open My account from the app again.</p>");
				}
				StringBuilder b = new StringBuilder();
				b.append("<p>").append(esc(u.firstName)).append(' ').append(esc(u.lastName)).append("<br>").append(esc(u.email))
						.append("<br>").append(esc(u.phone)).append("</p><h2>Trips</h2><ul>");
				for (State.Trip t : u.trips) {
					if (!t.items.isEmpty()) {
						b.append("<li>").append(esc(t.destination)).append(", ").append(State.formatDate(t.start(), "dd.MM.yyyy"))
								.append(" - ").append(State.formatDate(t.end(), "dd.MM.yyyy")).append(" (").append(esc(t.code))
								.append(")</li>");
					}
				}
				b.append("</ul>");
				return page(200, "My account", b.toString());
			}
		}
		switch (sub) {
			case "/faq.html":
				return page(200, "FAQ", "<h2>How do my trips get into the app?</h2><p>Bookings made through your travel office "
						+ "appear after the next synchronisation. Other bookings can be imported with their booking code.</p>"
						+ "<h2>I forgot my password.</h2><p>Use \"Forgot password\" on the login screen; a new one is sent by e-mail.</p>");
			case "/manual.html":
				return page(200, "Manual", "<p>The home screen shows your current or next trip. Trips lists all trips, "
						+ "Notifications the messages and flight status, Services the tools such as weather, currency converter, "
						+ "timetables and booking.</p>");
			case "/core/public/formats":
				return page(200, "Import formats", "<p>Booking codes of six letters or digits, together with the traveller's last name.</p>");
			case "/terms.html":
				return page(200, "Booking terms", "<p>The offer is binding once confirmed. Cancellation terms are shown with each offer.</p>");
			case "/hrs.html":
				return page(200, "myHRS", "<p>Log in to manage your myHRS account.</p>");
			default:
				return Answer.status(404, "not found: " + sub);
		}
	}

	private static Answer page(int status, String title, String body) {
		Answer a = Answer.text("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
		a.status = status;
		return a;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A stand-in airline check-in page whose form has the fields the carrier's mapping names. */
	Answer airlinePage(String sub) {
		String[] parts = sub.split("/");
		String carrier = parts.length > 1 ? parts[1].toUpperCase() : "";
		synchronized (state) {
			state.requestLog.add("airline " + sub);
			List<Map<String, String>> form = state.seed.checkInForms.get(carrier);
			if (form == null || !sub.endsWith("/checkin.html")) {
				return Answer.status(404, "not found: " + sub);
			}
			String airline = carrier;
			for (Map<String, String> l : state.seed.checkinLinks) {
				if (carrier.equalsIgnoreCase(l.get("iata"))) {
					airline = l.get("name");
				}
			}
			StringBuilder b = new StringBuilder("<form id=\"checkin\">");
			for (Map<String, String> f : form) {
				String id = f.get("selector").replaceFirst("^#", "");
				b.append("<p><label for=\"").append(id).append("\">").append(esc(f.get("key"))).append("</label> <input id=\"")
						.append(id).append("\" name=\"").append(id).append("\"></p>");
			}
			b.append("<p><button type=\"submit\">Check in</button></p></form>");
			return page(200, esc(airline) + " online check-in", b.toString());
		}
	}
}
