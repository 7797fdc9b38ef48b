package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Backend stand-in (test code, not part of the app): the trip sync (protocol A type 110). It applies
 * what the app sends (trip deletions, read confirmations and answers, travel-guard changes, weather
 * locations, push id) to the user's state and answers with the entries the transmit settings ask for:
 * trips, travel guard, emergency numbers, invoice offices and messages (syncAll), transport status
 * (travelTipps), weather, currencies, travel offices, check-in links and sites.
 */
final class Sync {

	private static final String P = ProtocolA.P;
	private static final long DAY = 24L * 3600 * 1000;

	/** Per item type: list element, item element, start date element, end date element. */
	private static final Map<String, String[]> KINDS = new LinkedHashMap<>();

	static {
		KINDS.put("flight", new String[] {"FlightItems", "Flight", "depXMLDate", "arrXMLDate"});
		KINDS.put("hotel", new String[] {"HotelItems", "HotelBooking", "checkinXMLDate", "checkoutXMLDate"});
		KINDS.put("car", new String[] {"CarItems", "CarBooking", "fromXMLDate", "toXMLDate"});
		KINDS.put("other", new String[] {"OtherItems", "OtherItem", "otherXMLDate", null});
		KINDS.put("train", new String[] {"TrainItems", "TrainBooking", "depXMLDate", "arrXMLDate"});
		KINDS.put("transfer", new String[] {"TransferItems", "TransferItem", "startXMLDate", "endXMLDate"});
		KINDS.put("custom", new String[] {"CustomItems", "CustomItem", "startXMLDate", "endXMLDate"});
	}

	/** Travel-guard event types by link type: flight departure/arrival, train departure/arrival. */
	private static final String[][] EVENTS = {
			{"DEPARTURE DELAY", "GATE CHANGED", "DESK CHANGED", "CANCELED", "EARLY DEPARTURE"},
			{"ARRIVAL DELAY", "EARLY ARRIVAL"},
			{"TRAIN DEPARTURE DELAY", "TRAIN EARLY DEPARTURE", "TRAIN CANCELED", "TRAIN PLATFORM CHANGE"},
			{"TRAIN ARRIVAL DELAY", "TRAIN EARLY ARRIVAL"}};

	private final State state;

	Sync(State state) {
		this.state = state;
	}

	String answer(ProtocolA.Req req) {
		Element x = req.xml;
		int variant = req.clVariant();
		if (variant == 0) {
			variant = ProtocolA.intOf(Xml.text(Xml.child(x, "clientInfo"), "clientVariant"));
		}
		synchronized (state) {
			State.User u = req.user;
			if (u == null) {
				return ProtocolA.response(variant, ProtocolA.status(0, null, "Your login is not valid any more. Please log in again."));
			}
			if (u.clientVariant > 0) {
				variant = u.clientVariant;
			}
			long now = System.currentTimeMillis();
			apply(u, x, variant);

			Element ts = Xml.child(x, "transmitSettings");
			List<Xml> entries = new ArrayList<>();
			int weeks = ts == null ? 4 : ProtocolA.intOf(Xml.text(ts, "tripViewWeeks"));
			List<State.Trip> trips = new ArrayList<>();
			for (State.Trip t : u.trips) {
				if (!t.items.isEmpty() && t.end() >= now - weeks * 7 * DAY) {
					trips.add(t);
				}
			}
			trips.sort(Comparator.comparingLong(State.Trip::start));
			if (flag(ts, "syncAll")) {
				Xml e = Xml.entry("Response", P + "itinerary.TripResponse");
				Xml list = e.add("Trips");
				for (State.Trip t : trips) {
					list.add(trip(u, t));
				}
				entries.add(e);
				if (variant >= 3) {
					entries.add(travelGuard(u, trips, now));
				}
				entries.add(records(P + "mybayer.MyBayerResponse", "MyBayerList", "MyBayer", state.seed.emergency));
				Xml offices = records(P + "companydata.BookingInvoiceOfficesResponse", "InvoiceOffices", "InvoiceOffice",
						state.seed.invoiceOffices);
				entries.add(offices);
			}
			if (flag(ts, "syncAll") || flag(ts, "travelTipps")) {
				entries.add(messages(u, req.device == null ? "user" : req.device.id));
			}
			if (flag(ts, "travelTipps")) {
				entries.add(notifications(trips, now));
			}
			if (flag(ts, "weather")) {
				entries.add(weather(u, trips, now));
			}
			if (flag(ts, "currencies")) {
				Xml e = Xml.entry("Response", P + "currency.CurrencyResponse");
				Xml list = e.add("Currencies");
				for (State.Currency c : state.seed.currencies) {
					list.add("Currency").attr("code", c.code).el("Rate", (float) c.rate).el("Country", c.country).el("sort", c.sort);
				}
				e.el("UpdateTime", now);
				entries.add(e);
			}
			if (flag(ts, "travelOffices")) {
				entries.add(records(P + "companydata.TravelOfficeResponse", "offices", "office", state.seed.travelOffices));
			}
			if (flag(ts, "checkinLinks")) {
				Xml e = records(P + "checkinitem.CheckinLinkResponse", "CheckInLinks", "CheckInItem", state.seed.checkinLinks);
				e.el("UpdateTime", now);
				entries.add(e);
			}
			if (flag(ts, "sites")) {
				Xml e = Xml.entry("Response", P + "sites.CompanySitesAvailableResponse");
				Xml list = e.add("SiteSelection");
				for (State.Site s : state.seed.sites) {
					siteSelection(list.add("Site"), s);
				}
				entries.add(e);
			}
			Element sites = Xml.child(x, "Sites");
			if (sites != null) {
				Xml e = Xml.entry("Response", P + "sites.CompanySitesResponse");
				Xml list = e.add("Sites");
				for (Element s : Xml.children(sites, "Site")) {
					for (State.Site site : state.seed.sites) {
						if (String.valueOf(site.siteId).equals(Xml.text(s, "siteId"))) {
							list.add(companySite(site));
						}
					}
				}
				entries.add(e);
			}
			return ProtocolA.response(variant, entries.toArray(new Xml[0]));
		}
	}

	private static boolean flag(Element settings, String name) {
		return "true".equalsIgnoreCase(Xml.text(settings, name));
	}

	/* ---------------- what the app sends ---------------- */

	private void apply(State.User u, Element x, int variant) {
		for (Element t : Xml.children(Xml.child(x, "TripDeletion"), null)) {
			long id = Long.parseLong(t.getTextContent().trim());
			if (u.trips.removeIf(trip -> trip.id == id)) {
				u.deletedTrips.add(id);
			}
		}
		Element cc = Xml.child(x, "ccenterRequest");
		for (Element c : Xml.children(Xml.child(cc, "CCCPMessageConfirmations"), null)) {
			State.Message m = message(u, Xml.text(c, "msgStatusDeviceDBID"));
			if (m != null) {
				m.read = true;
			}
		}
		for (Element a : Xml.children(Xml.child(cc, "CCCPMessageAnswers"), null)) {
			State.Message m = message(u, Xml.text(a, "msgStatusDeviceDBID"));
			if (m != null) {
				m.answer = Xml.text(a, "answer");
				m.read = true;
			}
		}
		Element tg = Xml.child(x, "tgSettings");
		if (tg != null && variant >= 3) {
			applyRules(u, tg);
		}
		Element wl = Xml.child(x, "WeatherLocations");
		// A sync that asks for weather carries all the app's own cities, and no list when it has none.
		if (wl != null || flag(Xml.child(x, "transmitSettings"), "weather")) {
			u.weatherLocations.clear();
			for (Element l : Xml.children(wl, null)) {
				State.Location loc = new State.Location();
				loc.id = l.getAttribute("id");
				loc.name = l.getAttribute("name");
				u.weatherLocations.add(loc);
			}
		}
		Element apns = Xml.child(x, "apnsinfo");
		if (apns != null && apns.getAttribute("pushuid").length() > 0) {
			u.pushId = apns.getAttribute("pushuid");
		}
	}

	static State.Message message(State.User u, String id) {
		for (State.Message m : u.messages) {
			if (String.valueOf(m.id).equals(id == null ? null : id.trim())) {
				return m;
			}
		}
		return null;
	}

	/** Merges changed rules, actions and link states; new rules and actions (id &lt;= 0) get server ids. */
	private void applyRules(State.User u, Element tg) {
		for (Element r : Xml.children(Xml.child(tg, "ClientRules"), null)) {
			long id = parseLong(r.getAttribute("id"));
			State.Rule rule = null;
			for (State.Rule existing : u.tgRules) {
				if (existing.id == id) {
					rule = existing;
				}
			}
			if (rule == null) {
				rule = new State.Rule();
				rule.id = id > 0 ? id : state.newId();
				u.tgRules.add(rule);
			}
			rule.name = Xml.text(r, "name");
			rule.eventType = Xml.text(r, "eventType");
			if (Xml.text(r, "minutes") != null) {
				rule.minutes = ProtocolA.intOf(Xml.text(r, "minutes"));
			}
			if (Xml.text(r, "stateCode") != null) {
				rule.state = ProtocolA.intOf(Xml.text(r, "stateCode"));
			}
			for (Element a : Xml.children(Xml.child(r, "Actions"), null)) {
				long aid = parseLong(a.getAttribute("id"));
				State.Action action = null;
				for (State.Action existing : rule.actions) {
					if (existing.id == aid) {
						action = existing;
					}
				}
				int st = ProtocolA.intOf(Xml.text(a, "stateCode"));
				if (st == 2) {
					// deleted on the device
					if (action != null) {
						rule.actions.remove(action);
					}
					continue;
				}
				if (action == null) {
					action = new State.Action();
					action.id = aid > 0 ? aid : state.newId();
					rule.actions.add(action);
				}
				action.type = ProtocolA.intOf(Xml.text(a, "typeCode"));
				action.recipient = Xml.text(a, "recipient");
				action.text = Xml.text(a, "text");
				action.state = st;
			}
		}
		for (Element l : Xml.children(Xml.child(tg, "ClientRuleLinks"), null)) {
			long id = parseLong(l.getAttribute("id"));
			for (State.Link link : u.tgLinks.values()) {
				if (link.id == id && Xml.text(l, "stateCode") != null) {
					link.state = ProtocolA.intOf(Xml.text(l, "stateCode"));
				}
			}
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/* ---------------- trips ---------------- */

	/** A Trip element with its items by type. */
	static Xml trip(State.User u, State.Trip t) {
		Xml x = new Xml("Trip").attr("id", t.id).attr("amadeusCode", t.code);
		x.el("travelDestination", t.destination);
		x.date("travelDate", t.start());
		x.el("firstName", u.firstName).el("lastName", u.lastName);
		for (Map.Entry<String, String[]> k : KINDS.entrySet()) {
			Xml list = null;
			for (State.Item i : ordered(t)) {
				if (!i.type.equals(k.getKey())) {
					continue;
				}
				if (list == null) {
					list = x.add(k.getValue()[0]);
				}
				Xml it = list.add(k.getValue()[1]).attr("id", i.id);
				fields(it, i.fields);
				it.date(k.getValue()[2], i.startMillis);
				if (k.getValue()[3] != null) {
					it.date(k.getValue()[3], i.endMillis);
				}
				it.el("sort_date", i.startMillis);
			}
		}
		if (!t.pois.isEmpty()) {
			Xml pois = x.add("POIs");
			for (Map<String, Object> p : t.pois) {
				fields(pois.add("POI"), p);
			}
		}
		return x;
	}

	static List<State.Item> ordered(State.Trip t) {
		List<State.Item> items = new ArrayList<>(t.items);
		items.sort(Comparator.comparingLong(i -> i.startMillis));
		return items;
	}

	/** Writes map entries as elements ("@name" as attribute, nested maps as nested elements). */
	@SuppressWarnings("unchecked")
	static void fields(Xml parent, Map<String, ?> fields) {
		for (Map.Entry<String, ?> f : fields.entrySet()) {
			Object v = f.getValue();
			if (f.getKey().startsWith("@")) {
				parent.attr(f.getKey().substring(1), scalar(v));
			} else if (v instanceof Map) {
				fields(parent.add(f.getKey()), (Map<String, Object>) v);
			} else if (v != null) {
				parent.el(f.getKey(), scalar(v));
			}
		}
	}

	/** Gson reads numbers as Double: integral values are written without ".0". */
	static String scalar(Object v) {
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !((Double) v).isInfinite()) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	/** One line about an item (mails). */
	static String describe(State.Item i) {
		switch (i.type) {
			case "flight":
				return "Flight " + i.field("carrier", "iataCode") + " " + i.field("number") + " " + i.field("departureAirport")
						+ " - " + i.field("arrivalAirport");
			case "hotel":
				return "Hotel " + i.field("hotelName") + ", " + i.field("cityName");
			case "car":
				return "Car " + i.field("carBookingName") + ", " + i.field("pickUpPlace");
			case "train":
				return "Train " + i.field("number") + " " + i.field("departureStation") + " - " + i.field("arrivalStation");
			case "transfer":
				return "Transfer " + i.field("startName") + " - " + i.field("endName");
			case "custom":
				return i.field("startName");
			default:
				return i.field("title");
		}
	}

	/** What the barcode of a train booking encodes. */
	static String ticketData(State.User u, State.Trip t, State.Item i) {
		return "TICKET|" + i.field("certificate") + "|" + i.field("number") + "|" + i.field("departureStation") + "|"
				+ i.field("arrivalStation") + "|" + State.formatDate(i.startMillis, "yyyy-MM-dd HH:mm") + "|"
				+ i.field("seat") + "|" + u.firstName + " " + u.lastName + "|" + t.code;
	}

	/** A response entry listing records (maps of element names) under one list element. */
	private static Xml records(String className, String listName, String entryName, List<Map<String, String>> records) {
		Xml e = Xml.entry("Response", className);
		Xml list = e.add(listName);
		for (Map<String, String> r : records) {
			fields(list.add(entryName), r);
		}
		return e;
	}

	/* ---------------- messages and status ---------------- */

	/** Messages not yet sent to this device. */
	private Xml messages(State.User u, String deviceId) {
		Xml e = Xml.entry("Response", P + "ccenter.CommunicationCenterResponse");
		Xml list = e.add("CommunicationCenterResponse").add("cmessages");
		for (State.Message m : u.messages) {
			if (m.deliveredTo.contains(deviceId)) {
				continue;
			}
			m.deliveredTo.add(deviceId);
			Xml msg = list.add("cMessage").attr("type", m.type).attr("uuid", m.uuid).attr("title", m.title)
					.attr("communicationType", m.communicationType).attr("msgStatusDeviceDBID", m.id);
			Xml components = msg.add("layouts").add("layout").attr("type", "DEFAULT").add("components");
			components.add("component").attr("valueType", "TEXT").attr("editable", false).attr("required", false).el("text", m.text);
			components.add("component").attr("valueType", "DATE").attr("editable", false).attr("required", false)
					.el("text", State.formatDate(m.dateMillis, "dd.MM.yyyy"));
			if (m.url != null) {
				components.add("component").attr("valueType", "URL").attr("editable", false).attr("required", false).el("text", m.url);
			}
			msg.date("processingDate", m.dateMillis);
		}
		return e;
	}

	/**
	 * Transport status of the observed flights and trains departing between half a day ago and two days ahead; so a
	 * seeded item of yesterday morning is left out whatever the time of day.
	 */
	private Xml notifications(List<State.Trip> trips, long now) {
		Xml e = Xml.entry("Response", P + "notification.NotificationResponse");
		Xml list = e.add("NotificationList");
		for (State.Trip t : trips) {
			for (State.Item i : ordered(t)) {
				if (i.status == null || i.startMillis < now - DAY / 2 || i.startMillis > now + 2 * DAY) {
					continue;
				}
				boolean flight = "flight".equals(i.type);
				if (!flight && !"train".equals(i.type)) {
					continue;
				}
				for (int target = 0; target < 2; target++) {
					boolean dep = target == 0;
					Xml s = Xml.entry("TransportStatus", P + "notification.TransportStatus").attr("target", target)
							.attr("transportType", flight ? "F" : "T").attr("itemDBId", i.id);
					s.el("number", i.field("number"));
					s.el("carrier", flight ? i.field("carrier", "iataCode") : i.field("carrier"));
					if (flight) {
						s.el("origin", i.field("departureAirport"));
						s.el("airport", dep ? i.field("departureAirport") : i.field("arrivalAirport"));
						s.el("terminal", dep ? i.status.depTerminal : i.status.arrTerminal);
						s.el("gate", dep ? i.status.depGate : i.status.arrGate);
						s.el("desk", dep ? i.status.desk : null);
					} else {
						s.el("origin", i.field("departureStation"));
						s.el("stationName", dep ? i.field("departureStation") : i.field("arrivalStation"));
						s.el("gate", dep ? i.status.depPlatform : i.status.arrPlatform);
					}
					s.el("delayMin", dep ? i.status.depDelayMin : i.status.arrDelayMin);
					s.el("state", i.status.state);
					s.add("lastUpdate").el("lupdateMillis", now).el("lupdateString", State.formatDate(now, "yyyy-MM-dd HH:mm:ss"));
					long sched = dep ? i.startMillis : i.endMillis;
					s.add("sched").el("Millis", sched).el("StringRep", State.formatDate(sched, "yyyy-MM-dd HH:mm:ss"));
					list.add(s);
				}
			}
		}
		return e;
	}

	/* ---------------- travel guard ---------------- */

	/** The user's rules and, for every flight and train ahead, one link per matching rule plus the trip observation. */
	private Xml travelGuard(State.User u, List<State.Trip> trips, long now) {
		Xml e = Xml.entry("Response", P + "travelGuard.TGRequestResponse");
		Xml settings = e.add("tgSettings");
		Xml rules = settings.add("ClientRules");
		for (State.Rule r : u.tgRules) {
			Xml rx = rules.add("ClientRule").attr("id", r.id).el("name", r.name).el("eventType", r.eventType)
					.el("minutes", r.minutes).el("stateCode", r.state);
			Xml actions = rx.add("Actions");
			for (State.Action a : r.actions) {
				actions.add("Action").attr("id", a.id).el("typeCode", a.type).el("recipient", a.recipient).el("text", a.text)
						.el("stateCode", a.state);
			}
		}
		Xml links = settings.add("ClientRuleLinks");
		for (State.Trip t : trips) {
			boolean any = false;
			boolean active = false;
			for (State.Item i : ordered(t)) {
				boolean flight = "flight".equals(i.type);
				if ((!flight && !"train".equals(i.type)) || i.endMillis < now) {
					continue;
				}
				boolean observed = "true".equals(i.field("observed"));
				for (int end = 0; end < 2; end++) {
					int type = (flight ? 0 : 2) + end;
					for (State.Rule r : u.tgRules) {
						if (!List.of(EVENTS[type]).contains(r.eventType)) {
							continue;
						}
						State.Link link = link(u, r.id + ":" + i.id + ":" + type, observed ? 1 : 3);
						any = true;
						active |= link.state == 1;
						Xml l = links.add("ClientRuleLink").attr("id", link.id).el("ruleId", r.id);
						l.el("number", i.field("number"));
						l.date("schedXML", end == 0 ? i.startMillis : i.endMillis);
						l.el("stateCode", link.state).el("typeCode", type).el("bookingId", t.id);
						if (flight) {
							String airport = end == 0 ? i.field("departureAirport") : i.field("arrivalAirport");
							l.el("carrierIATA", i.field("carrier", "iataCode")).el("airportIATA", airport);
							l.el("airportName", end == 0 ? i.field("departureAirportName") : i.field("arrivalAirportName"));
						} else {
							l.el("carrierIATA", i.field("carrier")).el("airportIATA", "");
							l.el("airportName", end == 0 ? i.field("departureStation") : i.field("arrivalStation"));
						}
					}
				}
			}
			if (any) {
				State.Link obs = link(u, "0:" + t.id + ":8", active ? 1 : 3);
				Xml l = links.add("ClientRuleLink").attr("id", obs.id).el("ruleId", 0).el("number", t.code);
				l.date("schedXML", t.start());
				l.el("stateCode", obs.state).el("typeCode", 8).el("bookingId", t.id);
			}
		}
		return e;
	}

	private State.Link link(State.User u, String key, int initialState) {
		State.Link l = u.tgLinks.get(key);
		if (l == null) {
			l = new State.Link();
			l.id = state.newId();
			l.state = initialState;
			u.tgLinks.put(key, l);
		}
		return l;
	}

	/* ---------------- weather ---------------- */

	/** One weather per personal location and per city a flight or train leaves or reaches in the next days. */
	private Xml weather(State.User u, List<State.Trip> trips, long now) {
		Map<State.City, List<String[]>> cities = new LinkedHashMap<>();
		for (State.Location l : u.weatherLocations) {
			State.City c = state.city(l.id);
			if (c != null) {
				cities.putIfAbsent(c, new ArrayList<>());
			}
		}
		for (State.Trip t : trips) {
			for (State.Item i : ordered(t)) {
				boolean flight = "flight".equals(i.type);
				if ((!flight && !"train".equals(i.type)) || i.endMillis < now - DAY || i.startMillis > now + 10 * DAY) {
					continue;
				}
				State.City from = state.cityOfPlace(flight ? i.field("departureAirport") : i.field("departureStation"));
				State.City to = state.cityOfPlace(flight ? i.field("arrivalAirport") : i.field("arrivalStation"));
				if (from != null) {
					cities.computeIfAbsent(from, c -> new ArrayList<>()).add(new String[] {String.valueOf(i.id), "D"});
				}
				if (to != null) {
					cities.computeIfAbsent(to, c -> new ArrayList<>()).add(new String[] {String.valueOf(i.id), "A"});
				}
			}
		}
		Xml e = Xml.entry("Response", P + "weather.WeatherResponse");
		Xml list = e.add("WeatherList");
		for (Map.Entry<State.City, List<String[]>> c : cities.entrySet()) {
			State.City city = c.getKey();
			Xml w = list.add("Weather").attr("iata", city.iata).attr("icao", city.icao).attr("city", city.name);
			Xml data = w.add("WeatherDataList");
			for (int d = 0; d < 5; d++) {
				data.add(weatherData(city, now + d * DAY, d == 0));
			}
			Xml types = w.add("WeatherItemTypes");
			for (String[] it : c.getValue()) {
				types.add("WeatherItemType").attr("itemId", it[0]).attr("type", it[1]);
			}
		}
		return e;
	}

	private static final String[] CONDITIONS = {"", "Clear", "Partly sunny", "Mostly sunny", "Mostly cloudy", "Cloudy",
			"Chance of rain", "Rain", "Chance of snow", "Snow", "Chance of storm", "Thunderstorm", "Showers", "Fog", "Haze",
			"Icy", "Flurries", "Sunny", "Chance of showers", "Mist", "Partly cloudy"};

	private static final String[] WIND = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	/** The weather of a city on a day: season from the climate figures, the rest from the day's dice. */
	static Xml weatherData(State.City c, long when, boolean current) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(when);
		String day = State.formatDate(when, "yyyy-MM-dd");
		double season = -Math.cos(2 * Math.PI * (cal.get(Calendar.DAY_OF_YEAR) - 15) / 365.0);
		if (c.lat < 0) {
			season = -season;
		}
		double mean = c.meanC + c.swingC * season + (dice(c.id + day + "t") - 0.5) * 6;
		int min = (int) Math.round(mean - 3 - dice(c.id + day + "n") * 3);
		int max = (int) Math.round(mean + 3 + dice(c.id + day + "x") * 3);
		double hour = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0;
		int now = (int) Math.round(min + (max - min) * (0.5 - 0.5 * Math.cos(2 * Math.PI * (hour - 4) / 24)));
		boolean wet = dice(c.id + day + "r") < c.wet;
		double clouds = dice(c.id + day + "c");
		int code;
		if (wet) {
			code = mean < 1 ? 9 : (clouds < 0.3 ? 12 : 7);
		} else {
			code = clouds < 0.35 ? 17 : clouds < 0.6 ? 20 : clouds < 0.85 ? 4 : 5;
		}
		Xml d = new Xml("WeatherData").attr("type", current ? "current" : "forecast");
		d.el("Condition", CONDITIONS[code]);
		d.el("Pressure", String.valueOf(995 + (int) (dice(c.id + day + "p") * 35)));
		d.el("WindDirection", WIND[(int) (dice(c.id + day + "d") * WIND.length)]);
		d.el("WindSpeedKMH", String.valueOf(3 + (int) (dice(c.id + day + "w") * 35)));
		d.el("Humidity", String.valueOf(wet ? 80 + (int) (dice(c.id + day + "h") * 15) : 40 + (int) (dice(c.id + day + "h") * 30)));
		d.el("Source", "stand-in climate model");
		d.add("Celsius").attr("current", current ? now : (min + max) / 2).attr("min", min).attr("max", max);
		d.el("DayOfWeek", State.formatDate(when, "EEE").substring(0, 3));
		d.el("ConditionCode", code);
		return d;
	}

	/** A number in [0,1) fixed by the key. */
	private static double dice(String key) {
		long z = key.hashCode() * 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z = z ^ (z >>> 31);
		return (z >>> 11) * 0x1.0p-53;
	}

	/** Type 205: places whose postal code or name starts with (or name contains) the text. */
	static Xml weatherLocations(State state, String text) {
		Xml e = Xml.entry("Response", P + "weather.WeatherLocationResponse");
		Xml list = e.add("WeatherLocations");
		String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		synchronized (state) {
			for (State.City c : state.seed.cities) {
				if (!q.isEmpty() && ((c.postalCode != null && c.postalCode.startsWith(q))
						|| c.name.toLowerCase(Locale.ROOT).contains(q))) {
					list.add("WeatherLocation").attr("id", c.id).attr("name", c.name);
				}
			}
		}
		return e;
	}

	/* ---------------- sites ---------------- */

	static void siteSelection(Xml x, State.Site s) {
		x.attr("siteId", s.siteId).el("countryID", s.countryId).el("name", s.name).el("lat", s.lat).el("lon", s.lon)
				.el("isOn", s.isOn).el("city", s.city).el("logoId", s.logoId).el("countryISO", s.countryISO)
				.el("countryName", s.countryName).el("countryNameDE", s.countryNameDE).el("countryNameEN", s.countryNameEN);
	}

	/** A Site element as CompanySite reads it. */
	static Xml companySite(State.Site s) {
		Xml x = new Xml("Site").attr("id", s.siteId).el("name", s.name).el("comment", s.comment).el("latitude", (float) s.lat)
				.el("longitude", (float) s.lon).el("mapURL", s.mapURL).el("city", s.city).el("address", s.address);
		x.add("logo").attr("id", s.logoId);
		x.el("sitemapId", s.sitemapId).el("countryEN", s.countryNameEN).el("countryDE", s.countryNameDE);
		Xml props = x.add("Properties");
		for (Map<String, String> p : s.properties) {
			Xml px = props.add("Property").attr("id", p.get("id")).el("name", p.get("name")).el("url", p.get("url"));
			px.add("type").el("alias", p.get("typeAlias")).el("name", p.get("typeName"));
		}
		Xml facilities = x.add("Facilities");
		for (Map<String, String> f : s.facilities) {
			fields(facilities.add("Facility"), f);
		}
		x.add("country").attr("id", s.countryId).el("name", s.countryName);
		Xml services = x.add("Services");
		for (Map<String, String> f : s.services) {
			fields(services.add("Service"), f);
		}
		return x;
	}
}
