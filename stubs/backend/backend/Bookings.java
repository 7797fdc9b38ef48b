package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in (test code, not part of the app): the booking protocol (type 150). A session per
 * search walks the app's steps: 1 initial request (places), 2 pre-selection (hotels of a city), 3
 * selection (offers with prices for the dates), 4 booking (a hotel on invoice, with optional myHRS
 * credentials; a car with a credit card). A booking is recorded and becomes an item of the user's trips,
 * so the next sync shows it. HRS account creation (workflow 1) adds a myHRS account.
 */
final class Bookings {

	private static final String P = ProtocolA.P;
	private static final long DAY = 24L * 3600 * 1000;
	private static final String LOGIN_URL = "http://localhost:18080/test/myaccount/hrs.html";
	private static final String TERMS_URL = "http://localhost:18080/test/myaccount/terms.html";

	/** What a booking session remembers between steps. */
	static final class Session {
		String id;
		String user;
		int type;
		String engine;
		String companyId;
		String fromStation;
		String toStation;
	}

	private final State state;

	Bookings(State state) {
		this.state = state;
	}

	Xml handle(ProtocolA.Req req) {
		synchronized (state) {
			int type = ProtocolA.intOf(req.param("bookingType"));
			int step = ProtocolA.intOf(req.param("bookingConnectionStep"));
			int workflow = ProtocolA.intOf(req.param("workflowType"));
			if (req.user == null) {
				return error(null, type, req.param("engine"), 0, "Please log in again.");
			}
			String engineType = type == 2 ? "sixt" : "hrs";
			Session s = state.bookingSessions.get(req.param("sessionId"));
			if (s != null && !s.user.equals(req.user.email)) {
				s = null;
			}
			if (step == 1 || s == null) {
				if (step != 1 && workflow != 1) {
					return error(null, type, req.param("engine"), 0, "The booking session has expired. Please search again.");
				}
				s = new Session();
				s.id = state.token(24);
				s.user = req.user.email;
				s.type = type;
				s.engine = req.param("engine");
				state.bookingSessions.put(s.id, s);
			}
			s.companyId = req.param("companyId") != null ? req.param("companyId") : s.companyId;
			if (!invoiceOffice(engineType, s.companyId)) {
				return error(s, type, s.engine, 27, "Your company has no customer number " + s.companyId + " for " + s.engine + ".");
			}
			if (workflow == 1) {
				return createAccount(s, req);
			}
			long begin = parseLong(req.param("beginDate"));
			long end = parseLong(req.param("endDate"));
			if (step != 4 && begin > 0 && end > 0 && end <= begin) {
				return error(s, type, s.engine, 0, "The end date must be after the begin date.");
			}
			if (type == 3) {
				switch (step) {
					case 1: return cities(s, req.param("toLoc"));
					case 2: return hotels(s, req.param("toOptionIndex"));
					case 3: return rooms(s, req.param("chosenItemIndex"), begin, end);
					case 4: return bookHotel(s, req);
					default: return error(s, type, s.engine, 0, "Unknown booking step " + step + ".");
				}
			}
			switch (step) {
				case 1: return stations(s, req.param("fromLoc"), req.param("toLoc"));
				case 3: return cars(s, req.param("fromOptionIndex"), req.param("toOptionIndex"), begin, end);
				case 4: return bookCar(s, req);
				default: return error(s, type, s.engine, 0, "Unknown booking step " + step + ".");
			}
		}
	}

	private boolean invoiceOffice(String engineType, String number) {
		for (Map<String, String> o : state.seed.invoiceOffices) {
			if (engineType.equalsIgnoreCase(o.get("@type")) && o.get("number").equals(number)) {
				return true;
			}
		}
		return false;
	}

	private static Xml response(Session s, int type, String engine, int code) {
		Xml e = Xml.entry("Response", P + "booking.BookingResponse");
		e.el("responseCode", code).el("sessionId", s == null ? null : s.id).el("bookingType", type).el("engine", engine);
		return e;
	}

	private static Xml error(Session s, int type, String engine, int category, String description) {
		Xml e = response(s, type, engine, 2).el("errorCategory", category).el("errorDescription", description);
		if (category == 27 || category == 26) {
			e.add("extraInfo").el("loginURL", LOGIN_URL);
		}
		return e;
	}

	/* ---------------- hotels (HRS) ---------------- */

	private Xml cities(Session s, String text) {
		Xml e = response(s, 3, s.engine, 1);
		Xml list = e.add("ToOptions");
		String q = Schedules.fold(text);
		for (State.City c : state.seed.cities) {
			boolean hasHotel = false;
			for (State.Hotel h : state.seed.hotels) {
				hasHotel |= h.city.equals(c.id);
			}
			if (hasHotel && !q.isEmpty() && (Schedules.fold(c.name).contains(q) || q.equals(c.postalCode))) {
				Xml o = option();
				list.add(o);
				o.el("itemId", c.id).el("name", c.name).el("destinationLat", c.lat)
						.el("destinationLon", c.lon).el("destinationCity", c.name).el("destinationCountry", c.country);
			}
		}
		return e;
	}

	private Xml hotels(Session s, String cityId) {
		Xml e = response(s, 3, s.engine, 1);
		Xml list = e.add("BookingsPreSelections");
		State.City c = state.city(cityId);
		for (State.Hotel h : state.seed.hotels) {
			if (c != null && h.city.equals(c.id)) {
				Xml item = Xml.entry("BookingsPreSelection", P + "booking.model.item.HotelBookingItem");
				hotel(item, h, c).el("price", String.format(Locale.ROOT, "from EUR %.2f", h.rate));
				list.add(item);
			}
		}
		return e;
	}

	private static Xml hotel(Xml item, State.Hotel h, State.City c) {
		item.el("itemId", h.id).el("name", h.name).el("details", h.street + ", " + h.postalCode + " " + c.name)
				.el("isCustomerContract", h.contract).el("paymentRequired", !h.contract).el("destinationLat", h.lat)
				.el("destinationLon", h.lon)
				.el("destinationLocation", h.name).el("destinationCity", c.name).el("destinationStreet", h.street)
				.el("destinationPostalCode", h.postalCode).el("destinationCountry", c.country)
				.el("destinationAddress", h.street + ", " + h.postalCode + " " + c.name).el("destinationPhone", h.phone)
				.el("stars", h.stars);
		return item;
	}

	private Xml rooms(Session s, String hotelId, long begin, long end) {
		Xml e = response(s, 3, s.engine, 1);
		Xml list = e.add("Bookings");
		State.Hotel h = hotel(hotelId);
		if (h != null && begin > 0 && end > begin) {
			State.City c = state.city(h.city);
			int nights = nights(begin, end);
			for (int i = 0; i < state.seed.roomTypes.size(); i++) {
				State.RoomType r = state.seed.roomTypes.get(i);
				Xml item = Xml.entry("Booking", P + "booking.model.item.HotelBookingItem");
				hotel(item, h, c);
				item.set("itemId", h.id + "-" + i);
				item.set("price", euro(h.rate * r.factor * nights));
				item.set("details", r.name + ", " + r.catering + ", " + nights + (nights == 1 ? " night" : " nights"));
				item.date("XMLBeginDate", begin).date("XMLEndDate", end);
				payment(item, !h.contract, h.contract ? "PAYMENT_INVOICE" : "PAYMENT_MYHRS", new String[0]);
				terms(item, "Free cancellation until 18:00 on the day of arrival.");
				item.el("catering", r.catering).el("guaranteed_reservation_only", false).el("room_id", h.id + "-" + i)
						.el("room_type", r.name);
				list.add(item);
			}
		}
		return e;
	}

	private State.Hotel hotel(String id) {
		for (State.Hotel h : state.seed.hotels) {
			if (h.id.equals(id)) {
				return h;
			}
		}
		return null;
	}

	private Xml bookHotel(Session s, ProtocolA.Req req) {
		String offer = req.param("chosenItemIndex");
		int dash = offer == null ? -1 : offer.lastIndexOf('-');
		State.Hotel h = dash < 0 ? null : hotel(offer.substring(0, dash));
		int room = dash < 0 ? -1 : ProtocolA.intOf(offer.substring(dash + 1));
		long begin = parseLong(req.param("beginDate"));
		long end = parseLong(req.param("endDate"));
		if (h == null || room < 0 || room >= state.seed.roomTypes.size() || end <= begin) {
			return error(s, 3, s.engine, 0, "This offer is not available any more.");
		}
		// without a company contract the hotel is paid through the user's myHRS account
		String user = req.param("username");
		boolean hasAccount = user != null && !user.isEmpty();
		if ((!h.contract || hasAccount) && !(hasAccount && String.valueOf(req.param("password")).equals(state.hrsAccounts.get(user)))) {
			return error(s, 3, s.engine, 26, "The myHRS account data is not valid.");
		}
		State.City c = state.city(h.city);
		State.RoomType r = state.seed.roomTypes.get(room);
		int nights = nights(begin, end);
		State.User u = state.user(s.user);
		String reservation = "H" + state.digits(8);
		State.Item item = new State.Item();
		item.type = "hotel";
		item.id = state.newId();
		item.startMillis = at(begin, 15);
		item.endMillis = at(end, 11);
		item.fields.put("hotelName", h.name);
		item.fields.put("reservationNumber", reservation);
		item.fields.put("cityName", c.name);
		item.fields.put("hotelAddress", h.street + ", " + h.postalCode + " " + c.name);
		item.fields.put("hotelCountryName", c.country);
		item.fields.put("description", r.name + ", " + r.catering);
		item.fields.put("hotelPayment", h.contract ? "Invoice to " + s.companyId : "myHRS account " + user);
		item.fields.put("telephone", h.phone);
		item.fields.put("cancellationPolicy", "Free cancellation until 18:00 on the day of arrival.");
		item.fields.put("reservationName", u.firstName + " " + u.lastName);
		item.fields.put("nights", nights);
		item.fields.put("category", String.valueOf(h.stars));
		item.fields.put("lat", h.lat);
		item.fields.put("lon", h.lon);
		item.fields.put("roomType", r.name);
		item.fields.put("supplierCode", reservation);
		record(u, s, "hotel", offer, h.name, reservation, euro(h.rate * r.factor * nights), item, c.name);
		Xml e = response(s, 3, s.engine, 1).el("bookingStatus", "CONFIRMED").el("bookingFinished", true).el("booked", true);
		return e;
	}

	private Xml createAccount(Session s, ProtocolA.Req req) {
		String user = req.param("username");
		String pw = req.param("password");
		if (user == null || user.isEmpty() || pw == null || pw.isEmpty()) {
			return error(s, 3, s.engine, 27, "User name and password are needed.");
		}
		if (state.hrsAccounts.containsKey(user)) {
			return error(s, 3, s.engine, 27, "The user name " + user + " is taken.");
		}
		state.hrsAccounts.put(user, pw);
		Xml e = response(s, 3, s.engine, 1);
		e.add("extraInfo").el("loginURL", LOGIN_URL);
		return e;
	}

	/* ---------------- cars (SIXT) ---------------- */

	private Xml stations(Session s, String from, String to) {
		List<State.CarStation> f = carStations(from);
		List<State.CarStation> t = carStations(to);
		if (f.isEmpty() || t.isEmpty()) {
			return error(s, 2, s.engine, 0, "No rental station found for " + (f.isEmpty() ? from : to) + ".");
		}
		Xml e = response(s, 2, s.engine, 1);
		Xml fl = e.add("FromOptions");
		for (State.CarStation c : f) {
			Xml o = option();
			fl.add(o);
			station(o, c);
		}
		Xml tl = e.add("ToOptions");
		for (State.CarStation c : t) {
			Xml o = option();
			tl.add(o);
			station(o, c);
		}
		return e;
	}

	/** An entry of FromOptions/ToOptions. */
	private static Xml option() {
		return Xml.entry("Option", P + "booking.model.item.BookingLocationItem");
	}

	private void station(Xml x, State.CarStation c) {
		State.City city = state.city(c.city);
		x.el("itemId", c.id).el("name", c.name).el("destinationLat", c.lat).el("destinationLon", c.lon)
				.el("destinationLocation", c.name).el("destinationCity", city.name).el("destinationCountry", city.country)
				.el("destinationAddress", c.address);
	}

	private List<State.CarStation> carStations(String text) {
		List<State.CarStation> list = new ArrayList<>();
		String q = Schedules.fold(text);
		for (State.CarStation c : state.seed.carStations) {
			State.City city = state.city(c.city);
			if (!q.isEmpty() && (Schedules.fold(c.name).contains(q) || Schedules.fold(city.name).contains(q))) {
				list.add(c);
			}
		}
		return list;
	}

	private State.CarStation carStation(String id) {
		for (State.CarStation c : state.seed.carStations) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private Xml cars(Session s, String fromId, String toId, long begin, long end) {
		Xml e = response(s, 2, s.engine, 1);
		Xml list = e.add("Bookings");
		State.CarStation from = carStation(fromId);
		State.CarStation to = carStation(toId);
		if (from != null && to != null && begin > 0 && end > begin) {
			s.fromStation = from.id;
			s.toStation = to.id;
			for (State.Car car : state.seed.cars) {
				Xml item = Xml.entry("Booking", P + "booking.model.item.CarBookingItem");
				car(item, car, from, to, begin, end);
				list.add(item);
			}
		}
		return e;
	}

	private void car(Xml item, State.Car car, State.CarStation from, State.CarStation to, long begin, long end) {
		State.City toCity = state.city(to.city);
		State.City fromCity = state.city(from.city);
		item.el("itemId", car.id).el("name", car.name).el("details", car.bodyStyle + ", " + car.doors + " doors")
				.el("price", euro(carPrice(car, from, to, begin, end))).el("isCustomerContract", true).el("paymentRequired", true)
				.el("destinationLat", to.lat).el("destinationLon", to.lon).el("destinationLocation", to.name)
				.el("destinationCity", toCity.name).el("destinationCountry", toCity.country).el("destinationAddress", to.address);
		item.date("XMLBeginDate", begin).date("XMLEndDate", end);
		payment(item, true, "PAYMENT_CREDITCARD", new String[] {"VISA", "MASTERCARD", "AMEX"});
		terms(item, "Unlimited mileage. A full tank at pick-up and return.");
		item.el("operator", "SIXT").el("carName", car.name).el("acrissCode", car.acriss).el("bodyStyle", car.bodyStyle)
				.el("numDoors", car.doors).el("hasAutomaticTransmission", car.automatic).el("hasAirCondition", car.aircon)
				.el("hasNavigationSystem", car.navi).el("baggage", car.baggage).el("pickUpPlace", from.name)
				.el("restitutionPlace", to.name).el("sourceLat", from.lat).el("sourceLon", from.lon)
				.el("sourceLocation", from.name).el("sourceCity", fromCity.name).el("sourceCountry", fromCity.country)
				.el("sourceAddress", from.address);
	}

	/** Days (started 24 h) times the day rate, plus a one-way fee. */
	private static double carPrice(State.Car car, State.CarStation from, State.CarStation to, long begin, long end) {
		long days = Math.max(1, (end - begin + DAY - 1) / DAY);
		return days * car.rate + (from.id.equals(to.id) ? 0 : 49);
	}

	private Xml bookCar(Session s, ProtocolA.Req req) {
		State.Car car = null;
		for (State.Car c : state.seed.cars) {
			if (c.id.equals(req.param("chosenItemIndex"))) {
				car = c;
			}
		}
		State.CarStation from = s.fromStation == null ? null : carStation(s.fromStation);
		State.CarStation to = s.toStation == null ? null : carStation(s.toStation);
		long begin = parseLong(req.param("beginDate"));
		long end = parseLong(req.param("endDate"));
		if (car == null || from == null || to == null || end <= begin) {
			return error(s, 2, s.engine, 0, "This offer is not available any more.");
		}
		String problem = cardProblem(req);
		if (problem != null) {
			return error(s, 2, s.engine, 0, problem);
		}
		State.User u = state.user(s.user);
		String reservation = "S" + state.digits(9);
		State.City fromCity = state.city(from.city);
		State.Item item = new State.Item();
		item.type = "car";
		item.id = state.newId();
		item.startMillis = begin;
		item.endMillis = end;
		item.fields.put("carBookingName", car.name);
		item.fields.put("description", car.bodyStyle + ", " + car.doors + " doors");
		item.fields.put("code", reservation);
		item.fields.put("car_category", car.acriss);
		item.fields.put("pickUpPlace", from.name);
		item.fields.put("stateOfBooking", "CONFIRMED");
		item.fields.put("pickUpAddress", from.address);
		item.fields.put("dropOffAddress", to.address);
		item.fields.put("resName", u.firstName + " " + u.lastName);
		item.fields.put("bookingEngine", "SIXT");
		item.fields.put("depLat", from.lat);
		item.fields.put("depLon", from.lon);
		item.fields.put("arrLat", to.lat);
		item.fields.put("arrLon", to.lon);
		item.fields.put("supplierCode", reservation);
		record(u, s, "car", car.id, car.name, reservation, euro(carPrice(car, from, to, begin, end)), item, fromCity.name);
		return response(s, 2, s.engine, 1).el("bookingStatus", "CONFIRMED").el("bookingFinished", true).el("booked", true);
	}

	/** Why the card data does not pass (Luhn check, expiry, CVC, institute; holder for SIXT Express), or null. */
	private static String cardProblem(ProtocolA.Req req) {
		String number = req.param("ccNumber") == null ? "" : req.param("ccNumber").replaceAll("[\\s-]", "");
		if ("SIXT_EXPRESS_CARD".equals(req.param("ccInstitute"))) {
			// a SIXT Express card from the wallet: number and holder only
			return number.matches("\\d{6,19}") && req.param("ccHLastName") != null && !req.param("ccHLastName").trim().isEmpty()
					? null : "The SIXT Express card data is not valid.";
		}
		if (!number.matches("\\d{12,19}")) {
			return "The credit card number is not valid.";
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		if (sum % 10 != 0) {
			return "The credit card number is not valid.";
		}
		int month = ProtocolA.intOf(req.param("ccMonth"));
		int year = ProtocolA.intOf(req.param("ccYear"));
		if (year < 100) {
			year += 2000;
		}
		Calendar now = Calendar.getInstance();
		if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
			return "The credit card has expired.";
		}
		if (req.param("ccCVC") == null || !req.param("ccCVC").matches("\\d{3,4}")) {
			return "The card verification code is not valid.";
		}
		if (req.param("ccInstitute") == null || !List.of("VISA", "MASTERCARD", "AMEX").contains(req.param("ccInstitute"))) {
			return "This card type is not accepted.";
		}
		// the app's card form asks for no holder name (ccHLastName comes empty): the holder is the session's user
		return null;
	}

	/* ---------------- shared ---------------- */

	private static void payment(Xml item, boolean required, String type, String[] institutes) {
		Xml info = item.add("BookingPaymentInfos").add("BookingPaymentInfo");
		info.el("paymentRequired", required).el("paymentRequiredText", required ? "Payment by credit card" : "Payment on invoice")
				.el("paymentType", type);
		Xml list = info.add("BookingPaymentInstitutes");
		for (String i : institutes) {
			list.add("BookingPaymentInstitute").el("name", i);
		}
	}

	private static void terms(Xml item, String details) {
		Xml tc = item.add("BookingTermsConditions").add("BookingTermsCondition");
		tc.el("details", details);
		tc.add("TcItems").add("TcItem").el("url", TERMS_URL);
	}

	/** Adds the booked item to the user's trip around its dates (or a new trip) and records the booking. */
	private void record(State.User u, Session s, String kind, String offer, String name, String reservation, String price,
			State.Item item, String city) {
		State.Trip trip = null;
		for (State.Trip t : u.trips) {
			if (!t.items.isEmpty() && item.startMillis >= t.start() - DAY && item.startMillis <= t.end() + DAY) {
				trip = t;
			}
		}
		if (trip == null) {
			trip = new State.Trip();
			trip.id = state.newId();
			trip.code = reservation.substring(reservation.length() - 6);
			trip.destination = city;
			u.trips.add(trip);
		}
		trip.items.add(item);
		State.Booking b = new State.Booking();
		b.user = u.email;
		b.kind = kind;
		b.engine = s.engine;
		b.offerId = offer;
		b.name = name;
		b.reservationNumber = reservation;
		b.price = price;
		b.begin = item.startMillis;
		b.end = item.endMillis;
		b.tripId = trip.id;
		b.itemId = item.id;
		b.companyId = s.companyId;
		state.bookings.add(b);
	}

	private static int nights(long begin, long end) {
		return (int) Math.max(1, Math.round((double) (end - begin) / DAY));
	}

	/** The day of millis at the given hour. */
	private static long at(long millis, int hour) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String euro(double amount) {
		return String.format(Locale.ROOT, "EUR %.2f", amount);
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
