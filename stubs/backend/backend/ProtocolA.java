package backend;

import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import backend.BackendServer.Answer;
import backend.BackendServer.Call;

/**
 * Backend stand-in (test code, not part of the app): protocol A, XML over /test/clientconnect. Encrypted
 * POSTs (crypted=true) carry a SecureXMLRequest whose requestType selects the job (20 = a wrapped
 * parameter list whose "type" selects it); plain POSTs carry gzipped XML (type 217 reset password/TAN,
 * answered gzipped); GETs carry parameters (images, office list). Answers are plain TMTravelResponse XML
 * whose entries carry the app's class names.
 */
final class ProtocolA {

	static final String P = "com.brilavik.model.client.xml.";

	private final State state;
	private final Codec codec;
	private final Sync sync;
	private final Schedules schedules;
	private final Bookings bookings;

	ProtocolA(State state, Codec codec) {
		this.state = state;
		this.codec = codec;
		this.sync = new Sync(state);
		this.schedules = new Schedules(state);
		this.bookings = new Bookings(state);
	}

	/** A decoded protocol-A request: parameters, XML body (or null), who sent it. */
	static final class Req {
		int type;
		final List<String[]> params = new ArrayList<>();
		Element xml;
		State.User user;
		State.Device device;

		/** First value of a parameter, or null. */
		String param(String name) {
			for (String[] p : params) {
				if (p[0].equals(name)) {
					return p[1];
				}
			}
			return null;
		}

		/** The client variant the app runs with. */
		int clVariant() {
			try {
				return Integer.parseInt(param("clVariant"));
			} catch (Exception e) {
				return 0;
			}
		}
	}

	Answer handle(Call call) throws Exception {
		Req req = new Req();
		req.params.addAll(call.params);
		String deviceId = call.header("mtcdeviceid");
		if (deviceId == null || deviceId.isEmpty()) {
			deviceId = req.param("mtcDeviceId");
		}
		synchronized (state) {
			req.device = deviceId == null ? null : state.devices.get(deviceId);
		}
		if ("GET".equals(call.method)) {
			req.type = intOf(req.param("type"));
			authenticate(req);
			log(req);
			Answer a = getAnswer(req);
			if (a.status == 200) {
				// raw or gzipped bodies are both read; gzip spares the app its fallback
				a.body = Codec.gzip(a.body);
			}
			return a;
		}
		if ("true".equals(call.param("crypted"))) {
			Codec.SecureRequest sr = codec.decodeSecureRequest(call.bodyText());
			req.type = sr.requestType;
			if (sr.requestType == 20) {
				// SecureXMLGetRequest: the real parameters, standard ones included
				req.params.clear();
				Element list = Xml.child(Xml.parse(sr.xml), "Parameters");
				for (Element p : Xml.children(list, null)) {
					req.params.add(new String[] {p.getAttribute("name"), p.getAttribute("value")});
				}
				req.type = intOf(req.param("type"));
			} else {
				req.xml = Xml.parse(sr.xml);
			}
			authenticate(req);
			if (!signatureValid(req, sr)) {
				log(req);
				return xml(response(req.clVariant(), status(0, null, "The request signature is not valid.")));
			}
			log(req);
			return xml(answer(req));
		}
		// plain POST of gzipped XML (reset password / request TAN), answered gzipped
		req.type = intOf(call.param("type"));
		req.xml = Xml.parse(new String(Codec.gunzip(call.body), StandardCharsets.UTF_8));
		authenticate(req);
		log(req);
		Answer a = Answer.of("text/xml; charset=UTF-8", Codec.gzip(answer(req).getBytes(StandardCharsets.UTF_8)));
		return a;
	}

	private void log(Req req) {
		synchronized (state) {
			state.requestLog.add("A " + req.type);
		}
	}

	/** The user by client id and TAN (parameters clid/code, or clientID and registerCode in the XML), else by device. */
	private void authenticate(Req req) {
		String clid = req.param("clid");
		if (clid == null && req.xml != null) {
			clid = Xml.text(req.xml, "clientID");
		}
		synchronized (state) {
			State.User u = state.userByClientId(clid);
			if (u != null && u.active) {
				boolean tanOk = false;
				for (String[] p : req.params) {
					tanOk |= p[0].equals("code") && p[1].equals(u.tan);
				}
				Element info = req.xml == null ? null : Xml.child(req.xml, "clientInfo");
				tanOk |= info != null && u.tan.equals(Xml.text(info, "registerCode"));
				if (tanOk) {
					req.user = u;
					return;
				}
			}
			if (clid == null && req.device != null) {
				State.User byDevice = state.user(req.device.user);
				if (byDevice != null && byDevice.active) {
					req.user = byDevice;
				}
			}
		}
	}

	/** Checks the SHA1withRSA signature over the gzip bytes when the client's key is known. */
	private boolean signatureValid(Req req, Codec.SecureRequest sr) throws Exception {
		String key = null;
		if (req.xml != null && Xml.text(req.xml, "publicKey") != null) {
			key = Xml.text(req.xml, "publicKey");
		} else if (req.device != null) {
			key = req.device.publicKey;
		}
		if (key == null || key.isEmpty()) {
			return true;
		}
		RSAPublicKey k = Codec.clientKey(key);
		return Codec.verify(sr.signedBytes, sr.signature, k);
	}

	private String answer(Req req) throws Exception {
		switch (req.type) {
			case 110:
				return sync.answer(req);
			case 211:
				return login(req);
			case 214:
				return register(req);
			case 209:
				return tan(req);
			case 217:
				return credentials(req);
			case 130:
				return settings(req);
			case 216:
				return countly(req);
			case 205:
				return response(req.clVariant(), Sync.weatherLocations(state, req.param("postalCode")));
			case 131:
				return response(req.clVariant(), schedules.flights(req));
			case 133:
				return response(req.clVariant(), schedules.rail(req));
			case 150:
				return response(req.clVariant(), bookings.handle(req));
			case 204:
			case 208:
			case 210:
				return mail(req);
			default:
				return response(req.clVariant(), status(0, null, "Unknown request type " + req.type + "."));
		}
	}

	/* ---------------- answers ---------------- */

	/** A TMTravelResponse with the given entries. */
	static String response(int clientVariant, Xml... entries) {
		Xml r = new Xml("TMTravelResponse");
		r.el("clientVariant", clientVariant);
		r.el("updateTime", System.currentTimeMillis());
		Xml list = r.add("Responses");
		for (Xml e : entries) {
			if (e != null) {
				list.add(e);
			}
		}
		return r.toString();
	}

	static Xml status(int code, String clientId, String errorMsg) {
		Xml e = Xml.entry("Response", P + "StatusResponse");
		e.add("status").attr("code", code).el("clientId", clientId).el("errorMsg", errorMsg);
		return e;
	}

	private static Answer xml(String xml) {
		return Answer.text("text/xml; charset=UTF-8", xml);
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/* ---------------- login, registration, TAN, credentials ---------------- */

	/** Type 211: AuthenticationRequestXML → LoginResponse (codes as LoginActivity maps them). */
	private String login(Req req) {
		Element auth = Xml.child(req.xml, "Auth");
		String user = Xml.text(auth, "user");
		String password = Xml.text(auth, "password");
		String publicKey = Xml.text(req.xml, "publicKey");
		boolean handshake = "true".equalsIgnoreCase(Xml.text(req.xml, "handshakeOnly"));
		Xml e = Xml.entry("Response", P + "LoginResponse");
		synchronized (state) {
			State.User u = handshake ? state.userByClientId(user) : state.user(user);
			int code;
			if (u == null) {
				code = 400;
			} else if (!handshake && (password == null || !password.equalsIgnoreCase(u.passwordHash))) {
				code = 200;
			} else if (!u.active) {
				code = 700;
			} else {
				State.Device known = null;
				for (State.Device d : state.devices.values()) {
					if (d.user.equalsIgnoreCase(u.email) && publicKey != null && d.publicKey != null
							&& d.publicKey.replaceAll("\\s", "").equals(publicKey.replaceAll("\\s", ""))) {
						known = d;
					}
				}
				if (known == null && state.deviceCount(u) >= u.deviceLimit) {
					code = 900;
				} else {
					State.Device d = state.device(u, publicKey);
					code = -1;
					e.el("clientId", u.clientId).el("tanCode", u.tan).el("mtcDeviceID", d.id);
				}
			}
			e.attr("errorCode", code);
		}
		return response(req.clVariant(), e);
	}

	/** Type 214: RegisterRequestXML → RegisterResponse; creates a user waiting for its TAN (replacing a never-activated one). */
	private String register(Req req) {
		Element reg = Xml.child(req.xml, "Register");
		String email = Xml.text(reg, "email");
		String customer = Xml.text(req.xml, "customer");
		Xml e = Xml.entry("Response", P + "RegisterResponse");
		synchronized (state) {
			State.User existing = state.user(email);
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				e.attr("errorCode", 0).el("error", "ERROR_MESSAGE_REG_VERSION_EMAIL_INVALID");
			} else if (existing != null && existing.active) {
				e.attr("errorCode", 500).el("error", "ERROR_MESSAGE_REG_VERSION_EMAIL_ALREADY_IN_USE");
			} else if (!knownCustomer(customer)) {
				e.attr("errorCode", 0).el("error", "ERROR_MESSAGE_REG_VERSION_UNKNOWN_CUSTOMER");
			} else {
				state.users.remove(existing);
				State.User u = new State.User();
				u.email = email.trim();
				u.firstName = Xml.text(reg, "firstName");
				u.lastName = Xml.text(reg, "lastName");
				u.phone = Xml.text(reg, "phoneNumber");
				u.passwordHash = Xml.text(reg, "password");
				u.customer = customer;
				u.clientId = "C" + state.digits(11);
				u.tan = state.digits(6);
				u.active = false;
				u.clientVariant = 2;
				state.users.add(u);
				State.Device d = state.device(u, Xml.text(req.xml, "publicKey"));
				state.mail("tan", u, u.phone, "Your TAN", "Your TAN is " + u.tan);
				state.mail("tan", u, u.email, "Your TAN", "Your TAN is " + u.tan);
				e.attr("errorCode", -1).el("mtcDeviceID", d.id);
			}
		}
		return response(req.clVariant(), e);
	}

	/** A registration token: the tenant or one of its offices. */
	private boolean knownCustomer(String customer) {
		if (customer == null) {
			return false;
		}
		if (customer.equals(state.seed.customer)) {
			return true;
		}
		for (Map<String, String> o : state.seed.offices) {
			if (customer.equals(o.get("token"))) {
				return true;
			}
		}
		for (Map<String, String> o : state.seed.owners) {
			if (customer.equals(o.get("token"))) {
				return true;
			}
		}
		return false;
	}

	/** Type 209: the typed TAN (first "code") for the registering device → TanResponse. */
	private String tan(Req req) {
		String code = req.param("code");
		Xml e = Xml.entry("Response", P + "TanResponse");
		Xml status = e.add("registerStatus");
		synchronized (state) {
			State.User u = req.device == null ? null : state.user(req.device.user);
			if (u == null) {
				status.attr("code", 300);
			} else if (!u.active && u.wrongTans >= 5) {
				status.attr("code", 700);
			} else if (code == null || !code.trim().equals(u.tan)) {
				u.wrongTans++;
				status.attr("code", 100);
			} else if (u.active) {
				status.attr("code", 200);
			} else {
				u.active = true;
				status.attr("code", -1).el("clientId", u.clientId);
			}
		}
		return response(req.clVariant(), e);
	}

	/** Type 217: reset password (1), change password (2), new TAN (3) → CredentialsResponseXML. */
	private String credentials(Req req) {
		int kind = intOf(Xml.text(req.xml, "credentialsType"));
		int result;
		synchronized (state) {
			if (kind == 2) {
				State.User u = req.user;
				String newPw = Xml.text(req.xml, "newPassword");
				if (u == null) {
					result = -3;
				} else if (!u.passwordHash.equalsIgnoreCase(Xml.text(req.xml, "oldPassword"))) {
					result = -2;
				} else if (newPw == null || newPw.isEmpty() || !newPw.equals(Xml.text(req.xml, "newPasswordRepeat"))) {
					result = -5;
				} else {
					u.passwordHash = newPw.toUpperCase();
					result = 1;
				}
			} else {
				String email = Xml.text(req.xml, "email");
				State.User u = state.user(email);
				if (email == null || !email.contains("@")) {
					result = -4;
				} else if (u == null) {
					result = -1;
				} else if (kind == 1) {
					String pw = state.token(10);
					u.passwordHash = State.md5(pw);
					state.mail("password", u, u.email, "Your new password", "Your new password is " + pw);
					result = 1;
				} else if (kind == 3) {
					if (!u.active) {
						u.tan = state.digits(6);
						u.wrongTans = 0;
					}
					state.mail("tan", u, u.phone, "Your TAN", "Your TAN is " + u.tan);
					state.mail("tan", u, u.email, "Your TAN", "Your TAN is " + u.tan);
					result = 1;
				} else {
					result = -3;
				}
			}
		}
		Xml e = Xml.entry("Response", P + "credential.CredentialsResponseXML");
		e.el("responseType", result);
		return response(req.clVariant(), e);
	}

	/** Type 130: profile (msisdn, names) or crisis settings (isLocationOn, apns) → status 10. */
	private String settings(Req req) {
		synchronized (state) {
			State.User u = req.user;
			if (u == null) {
				return response(req.clVariant(), status(0, null, "Please log in again."));
			}
			if (req.param("msisdn") != null) {
				u.phone = req.param("msisdn");
			}
			if (req.param("firstName") != null) {
				u.firstName = req.param("firstName");
			}
			if (req.param("lastName") != null) {
				u.lastName = req.param("lastName");
			}
			if (req.param("isLocationOn") != null) {
				u.locationOn = "1".equals(req.param("isLocationOn"));
			}
			if (req.param("apns") != null) {
				u.pushId = req.param("apns");
			}
			return response(req.clVariant(), status(10, u.clientId, null));
		}
	}

	/** Type 216: CountlyRequestXML → the entries are recorded. */
	private String countly(Req req) {
		synchronized (state) {
			for (Element e : Xml.children(Xml.child(req.xml, "CountlyEntries"), null)) {
				State.CountlyEvent c = new State.CountlyEvent();
				c.user = req.user == null ? null : req.user.email;
				c.entry = e.getTextContent();
				state.countlyEvents.add(c);
			}
		}
		return response(req.clVariant(), status(1, null, null));
	}

	/** Types 204 (flight plan), 208 (mail, feedback) and 210 (one day of a trip). */
	private String mail(Req req) {
		synchronized (state) {
			State.User u = req.user;
			if (u == null) {
				return response(req.clVariant(), status(-1, null, "Please log in again."));
			}
			if (req.type == 204) {
				String to = req.param("email");
				if (!validMail(to)) {
					return response(req.clVariant(), status(-1, null, "The e-mail address is not valid."));
				}
				String flights = req.param("flights").replace("%0A", "\n");
				String comment = req.param("comment");
				state.mail("flightplan", u, to, "Flight plan",
						flights + (comment == null || comment.isEmpty() ? "" : "\n\n" + comment));
				return response(req.clVariant(), status(0, null, null));
			}
			if (req.type == 208) {
				String to = req.param("emailAddress");
				if (!validMail(to)) {
					return response(req.clVariant(), status(-1, null, "The e-mail address is not valid."));
				}
				state.mail("1".equals(req.param("feedback")) ? "feedback" : "mail", u, to, req.param("emailSubject"),
						req.param("emailText"));
				return response(req.clVariant(), status(1, null, null));
			}
			String to = req.param("emailAddress");
			String day = req.param("date");
			if (!validMail(to)) {
				return response(req.clVariant(), status(-1, null, "The e-mail address is not valid."));
			}
			StringBuilder text = new StringBuilder();
			for (State.Trip t : u.trips) {
				for (State.Item i : Sync.ordered(t)) {
					if (State.formatDate(i.startMillis, "dd.MM.yyyy").equals(day)) {
						text.append(State.formatDate(i.startMillis, "HH:mm")).append("  ").append(Sync.describe(i)).append('\n');
					}
				}
			}
			if (text.length() == 0) {
				return response(req.clVariant(), status(3, null, null));
			}
			state.mail("tripday", u, to, "Your trip on " + day, text.toString());
			return response(req.clVariant(), status(1, null, null));
		}
	}

	private static boolean validMail(String s) {
		return s != null && s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/* ---------------- GET: images, office list ---------------- */

	private Answer getAnswer(Req req) throws Exception {
		switch (req.type) {
			case 212: {
				// the barcode of a train booking of the user
				synchronized (state) {
					long id = Long.parseLong(req.param("trainBookingId"));
					if (req.user != null) {
						for (State.Trip t : req.user.trips) {
							for (State.Item i : t.items) {
								if (i.id == id && "train".equals(i.type)) {
									return Answer.of("image/png", Pictures.barcode(Sync.ticketData(req.user, t, i)));
								}
							}
						}
					}
				}
				return Answer.status(404, "no such train booking");
			}
			case 211: {
				// a site icon
				synchronized (state) {
					for (State.Site s : state.seed.sites) {
						if (String.valueOf(s.siteId).equals(req.param("imgId"))) {
							return Answer.of("image/png", Pictures.logo(s.name, s.siteId));
						}
					}
				}
				return Answer.status(404, "no such site");
			}
			case 218: {
				Xml e = Xml.entry("Response", P + "companydata.OfficeSelectionResponse");
				Xml list = e.add("OfficeSelections");
				synchronized (state) {
					if (req.param("customer") != null && req.param("customer").equals(state.seed.customer)) {
						for (Map<String, String> o : state.seed.offices) {
							Sync.fields(list.add("OfficeSelection"), o);
						}
					}
				}
				return xml(response(req.clVariant(), e));
			}
			default:
				return Answer.status(404, "unknown type " + req.type);
		}
	}
}
