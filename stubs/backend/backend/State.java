package backend;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

/**
 * Backend stand-in (test code, not part of the app): everything the server knows, in memory. The
 * reference data and the users with their trips come from the seed file; item and message dates in
 * the seed are relative ("+2d 07:30" = two days after today at 07:30, "-20d 18:00", "+0d+90m" = now
 * plus 90 minutes) and are fixed when the state is (re)seeded. Requests change the users' data and
 * append to the records (mails, countly events, bookings, ...). All fields are public so that tests
 * can read what the server recorded; callers synchronize on the State while reading.
 */
public final class State {

	/* ---------------- reference data (from the seed, not changed by requests) ---------------- */

	/** The seed file's content. */
	public static final class Seed {
		/** Tenant token: the app's R.string.customer. */
		public String customer;
		/** Offices for the office picker (type 218); their token is a registration token of the tenant. */
		public List<Map<String, String>> offices = new ArrayList<>();
		/** Owners for /auth/owner/&lt;lang&gt;: token and name, name_&lt;lang&gt; for other languages. */
		public List<Map<String, String>> owners = new ArrayList<>();
		/** Travel offices (CompanyData elements). */
		public List<Map<String, String>> travelOffices = new ArrayList<>();
		/** Invoice offices for the booking engines (BookingInvoiceOffice fields). */
		public List<Map<String, String>> invoiceOffices = new ArrayList<>();
		/** Check-in links per airline (CheckInItem fields). */
		public List<Map<String, String>> checkinLinks = new ArrayList<>();
		/** Check-in form fields per carrier IATA: key (what the app fills in) and selector (where the script puts it). */
		public Map<String, List<Map<String, String>>> checkInForms = new LinkedHashMap<>();
		public List<Currency> currencies = new ArrayList<>();
		public List<City> cities = new ArrayList<>();
		/** Emergency numbers (Emergency fields, with mcc; "000" = every country). */
		public List<Map<String, String>> emergency = new ArrayList<>();
		public List<Site> sites = new ArrayList<>();
		public List<Airport> airports = new ArrayList<>();
		public List<FlightRoute> flights = new ArrayList<>();
		public List<TrainRoute> trains = new ArrayList<>();
		public List<Hotel> hotels = new ArrayList<>();
		public List<RoomType> roomTypes = new ArrayList<>();
		public List<CarStation> carStations = new ArrayList<>();
		public List<Car> cars = new ArrayList<>();
		/** myHRS accounts: user name to password. */
		public Map<String, String> hrsAccounts = new LinkedHashMap<>();
		/** Bookings a user can import with booking code and last name (/importtrip). */
		public List<Importable> importable = new ArrayList<>();
		public List<User> users = new ArrayList<>();
	}

	public static final class Currency {
		public String code;
		public String country;
		/** Units of this currency per unit of the base currency. */
		public double rate;
		public int sort;
	}

	/** A place with weather: climate figures drive the computed weather. */
	public static final class City {
		public String id;
		public String name;
		public String postalCode;
		public String country;
		public String iata;
		public String icao;
		public double lat;
		public double lon;
		/** Yearly mean temperature in Celsius. */
		public double meanC;
		/** Half the difference between summer and winter means. */
		public double swingC;
		/** Share of rainy days, 0..1. */
		public double wet;
		/** Station names (rail) of this city. */
		public List<String> stations = new ArrayList<>();
	}

	public static final class Site {
		public long siteId;
		public String name;
		public String comment;
		public String city;
		public String address;
		public double lat;
		public double lon;
		public String mapURL;
		public long logoId;
		public int sitemapId;
		public long countryId;
		public String countryISO;
		public String countryName;
		public String countryNameDE;
		public String countryNameEN;
		public boolean isOn = true;
		/** Property: id, name, url, typeAlias, typeName. */
		public List<Map<String, String>> properties = new ArrayList<>();
		/** Facility fields. */
		public List<Map<String, String>> facilities = new ArrayList<>();
		/** Service fields. */
		public List<Map<String, String>> services = new ArrayList<>();
	}

	public static final class Airport {
		public String code;
		public String name;
		public String city;
	}

	/** A scheduled flight: days are ISO weekdays 1 (Monday) .. 7. */
	public static final class FlightRoute {
		public String carrier;
		public String airline;
		public String number;
		public String from;
		public String to;
		public String dep;
		public int minutes;
		public String aircraft;
		public String days = "1234567";
		public String depTerminal;
		public String arrTerminal;
		/** Booking classes offered, e.g. "F A", "C J D", "Y B M". */
		public String first;
		public String business;
		public String economy;
	}

	/** A scheduled train with its stops in order. */
	public static final class TrainRoute {
		public String number;
		public String mean;
		public String carrier;
		public String days = "1234567";
		/** Price per kilometre in EUR. */
		public double pricePerKm;
		public List<Stop> stops = new ArrayList<>();
	}

	public static final class Stop {
		public String station;
		public String time;
		public String platform;
		public int km;
	}

	public static final class Hotel {
		public String id;
		public String city;
		public String name;
		public int stars;
		public String street;
		public String postalCode;
		public String phone;
		public double lat;
		public double lon;
		/** Price of the cheapest room per night in EUR. */
		public double rate;
		/** The tenant has a contract (paid on invoice); otherwise paid through a myHRS account. */
		public boolean contract = true;
	}

	public static final class RoomType {
		public String name;
		public double factor;
		public String catering;
	}

	public static final class CarStation {
		public String id;
		public String city;
		public String name;
		public String address;
		public double lat;
		public double lon;
	}

	public static final class Car {
		public String id;
		public String name;
		public String acriss;
		public String bodyStyle;
		public int doors;
		public boolean automatic;
		public boolean aircon;
		public boolean navi;
		public String baggage;
		/** Price per day in EUR. */
		public double rate;
	}

	public static final class Importable {
		public String code;
		public String lastName;
		public Trip trip;
	}

	/* ---------------- per-user data ---------------- */

	public static final class User {
		public String email;
		/** Plain password, only in the seed; the server keeps passwordHash. */
		public String password;
		/** Upper-case hex MD5 of the password, as the app sends it. */
		public String passwordHash;
		public String firstName;
		public String lastName;
		public String phone;
		/** Tenant or office token the user registered with. */
		public String customer;
		public String clientId;
		public String tan;
		/** false until the TAN was entered (registration). */
		public boolean active = true;
		/** Wrong TANs entered since the last TAN was issued; at 5 the TAN is locked until a new one is requested. */
		public int wrongTans;
		/** Product variant: 1 free, 2 registered, 3 premium (travel guard); 0 = as the app asks. */
		public int clientVariant;
		public int importQuota = 5;
		public int deviceLimit = 5;
		public boolean locationOn;
		public String pushId;
		public List<Trip> trips = new ArrayList<>();
		public List<Message> messages = new ArrayList<>();
		public List<Rule> tgRules = new ArrayList<>();
		/** Travel-guard links by "ruleId:itemId:typeCode" (trip observation: "0:tripId:8"). */
		public Map<String, Link> tgLinks = new LinkedHashMap<>();
		/** Personal weather locations (city ids) as the app last sent them. */
		public List<Location> weatherLocations = new ArrayList<>();
		/** Ids of trips the user deleted (sync TripDeletion or /trips/edit/). */
		public List<Long> deletedTrips = new ArrayList<>();
		/** Booking codes the user imported. */
		public List<String> importedCodes = new ArrayList<>();
	}

	public static final class Trip {
		public long id;
		public String code;
		public String destination;
		public List<Item> items = new ArrayList<>();
		/** Points of interest (POI fields) the items refer to by startPOIID/endPOIID. */
		public List<Map<String, Object>> pois = new ArrayList<>();

		/** Start of the earliest item. */
		public long start() {
			long s = Long.MAX_VALUE;
			for (Item i : items) {
				s = Math.min(s, i.startMillis);
			}
			return s;
		}

		/** End of the latest item. */
		public long end() {
			long e = Long.MIN_VALUE;
			for (Item i : items) {
				e = Math.max(e, Math.max(i.startMillis, i.endMillis));
			}
			return e;
		}
	}

	/**
	 * A trip item: type is flight, hotel, car, train, transfer, custom or other; fields are its XML
	 * elements by the app's names (a nested object is a nested element); start and end are relative
	 * date specs, fixed into startMillis/endMillis.
	 */
	public static final class Item {
		public String type;
		public long id;
		public String start;
		public String end;
		public Map<String, Object> fields = new LinkedHashMap<>();
		/** Live status of an observed flight or train (notifications, travel guard). */
		public Status status;
		public transient long startMillis;
		public transient long endMillis;

		/** A field as text, or null. */
		public String field(String name) {
			Object v = fields.get(name);
			return v == null ? null : Sync.scalar(v);
		}

		/** A field of a nested element, e.g. field("carrier", "iataCode"). */
		@SuppressWarnings("unchecked")
		public String field(String element, String name) {
			Object v = fields.get(element);
			return v instanceof Map ? (((Map<String, Object>) v).get(name) == null ? null
					: Sync.scalar(((Map<String, Object>) v).get(name))) : null;
		}
	}

	public static final class Status {
		public int depDelayMin;
		public int arrDelayMin;
		public String depGate;
		public String arrGate;
		public String depTerminal;
		public String arrTerminal;
		public String desk;
		public String depPlatform;
		public String arrPlatform;
		public String state;
	}

	/** A communication-center message. */
	public static final class Message {
		/** msgStatusDeviceDBID. */
		public long id;
		public String uuid;
		/** INFO, ACTIVE, PASSIVE, TRAVEL_ALERT, ... */
		public String type;
		/** UNIDIRECTIONAL or BIDIRECTIONAL. */
		public String communicationType;
		public String title;
		public String text;
		public String url;
		/** Relative date spec of the message date. */
		public String date;
		public transient long dateMillis;
		/** Devices the message was sent to in a sync (each device gets it once). */
		public List<String> deliveredTo = new ArrayList<>();
		public boolean read;
		public String answer;
	}

	public static final class Rule {
		public long id;
		public String name;
		public String eventType;
		public int minutes = -1;
		public int state = 1;
		public List<Action> actions = new ArrayList<>();
	}

	public static final class Action {
		public long id;
		/** 0 SMS, 1 e-mail. */
		public int type;
		public String recipient;
		public String text;
		public int state = 1;
	}

	public static final class Link {
		public long id;
		/** 0 disabled, 1 active, 2 deleted, 3 suspended. */
		public int state = 1;
	}

	public static final class Location {
		public String id;
		public String name;
	}

	/** A device: the id the server issued, its user and the client's public key. */
	public static final class Device {
		public String id;
		public String user;
		public String publicKey;
	}

	/** An e-mail or SMS the server sent. kind: mail, feedback, flightplan, tripday, password, tan. */
	public static final class Mail {
		public String kind;
		public String user;
		public String to;
		public String subject;
		public String text;
	}

	public static final class CountlyEvent {
		public String user;
		public String entry;
	}

	/** A crisis answer posted to a relay (Relay). */
	public static final class RelayMessage {
		/** The relay host the app posted to. */
		public String host;
		public String sender;
		/** The signed text. */
		public String text;
		public String transport;
		public String time;
		public boolean validSignature;
		/** The text without signature split at ';' (trailing empty field kept); null when unsigned. */
		public String[] fields;
	}

	public static final class Booking {
		public String user;
		/** hotel or car. */
		public String kind;
		public String engine;
		public String offerId;
		public String name;
		public String reservationNumber;
		public String price;
		public long begin;
		public long end;
		public long tripId;
		public long itemId;
		public String companyId;
	}

	/* ---------------- the state ---------------- */

	public Seed seed;
	public final List<User> users = new ArrayList<>();
	public final Map<String, Device> devices = new LinkedHashMap<>();
	public final List<Mail> mails = new ArrayList<>();
	public final List<CountlyEvent> countlyEvents = new ArrayList<>();
	public final List<Booking> bookings = new ArrayList<>();
	/** My-account web sessions: JSESSIONID to user e-mail. */
	public final Map<String, String> sessions = new LinkedHashMap<>();
	/** Each handled request: "A &lt;type&gt;" or "B &lt;path&gt;". */
	public final List<String> requestLog = new ArrayList<>();
	/** Crisis answers the relays received, in order. */
	public final List<RelayMessage> relayMessages = new ArrayList<>();
	/** myHRS accounts (seeded, plus those the app creates). */
	public final Map<String, String> hrsAccounts = new LinkedHashMap<>();
	/** Booking sessions by session id. */
	final Map<String, Bookings.Session> bookingSessions = new LinkedHashMap<>();

	private long nextId = 900000;
	private final SecureRandom random = new SecureRandom();
	/** Today 00:00 local time when the state was seeded; relative dates count from here. */
	private long today;
	private long seededAt;

	/** Loads (again) from the seed file, dropping everything recorded so far. */
	synchronized void load(Path seedFile) throws Exception {
		try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, Seed.class);
		}
		users.clear();
		devices.clear();
		mails.clear();
		countlyEvents.clear();
		bookings.clear();
		sessions.clear();
		requestLog.clear();
		relayMessages.clear();
		bookingSessions.clear();
		hrsAccounts.clear();
		hrsAccounts.putAll(seed.hrsAccounts);
		nextId = 900000;
		seededAt = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seededAt);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		today = c.getTimeInMillis();
		for (User u : seed.users) {
			u.passwordHash = md5(u.password);
			u.password = null;
			for (Trip t : u.trips) {
				resolve(t);
			}
			for (Message m : u.messages) {
				m.dateMillis = at(m.date);
			}
			users.add(u);
		}
		for (Importable i : seed.importable) {
			resolve(i.trip);
		}
	}

	/** Fixes the relative dates of a trip's items. */
	void resolve(Trip t) {
		for (Item i : t.items) {
			i.startMillis = at(i.start);
			i.endMillis = i.end == null ? i.startMillis : at(i.end);
		}
	}

	private static final Pattern SPEC = Pattern.compile("\\s*([+-]\\d+)d\\s*(?:(\\d{1,2}):(\\d{2}))?\\s*(?:([+-]\\d+)m)?\\s*");

	/** Epoch millis of a relative date spec such as "+2d 07:30", "-1d 18:05" or "+0d+90m". */
	long at(String spec) {
		Matcher m = SPEC.matcher(spec);
		if (!m.matches()) {
			throw new IllegalArgumentException("bad date spec " + spec);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(m.group(2) == null ? seededAt : today);
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
		if (m.group(2) != null) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
			c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
		}
		if (m.group(4) != null) {
			c.add(Calendar.MINUTE, Integer.parseInt(m.group(4)));
		}
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/* ---------------- look-ups and issuing ---------------- */

	synchronized long newId() {
		return ++nextId;
	}

	/** A random string of digits. */
	synchronized String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** A random string of letters and digits. */
	synchronized String token(int n) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** The user with this e-mail (ignoring case), or null. */
	public synchronized User user(String email) {
		for (User u : users) {
			if (email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** The user with this client id, or null. */
	public synchronized User userByClientId(String clientId) {
		for (User u : users) {
			if (clientId != null && clientId.equals(u.clientId)) {
				return u;
			}
		}
		return null;
	}

	/** The user of a device id, or null. */
	public synchronized User userByDevice(String deviceId) {
		Device d = deviceId == null ? null : devices.get(deviceId);
		return d == null ? null : user(d.user);
	}

	/** Issues a device for a user and client key; a key the user already used keeps its device. */
	synchronized Device device(User u, String publicKey) {
		for (Device d : devices.values()) {
			if (d.user.equalsIgnoreCase(u.email) && publicKey != null && publicKey.replaceAll("\\s", "")
					.equals(d.publicKey == null ? null : d.publicKey.replaceAll("\\s", ""))) {
				return d;
			}
		}
		Device d = new Device();
		d.id = "D" + digits(4) + "-" + token(12);
		d.user = u.email;
		d.publicKey = publicKey;
		devices.put(d.id, d);
		return d;
	}

	synchronized int deviceCount(User u) {
		int n = 0;
		for (Device d : devices.values()) {
			if (d.user.equalsIgnoreCase(u.email)) {
				n++;
			}
		}
		return n;
	}

	synchronized void mail(String kind, User u, String to, String subject, String text) {
		Mail m = new Mail();
		m.kind = kind;
		m.user = u == null ? null : u.email;
		m.to = to;
		m.subject = subject;
		m.text = text;
		mails.add(m);
	}

	synchronized City city(String idOrName) {
		for (City c : seed.cities) {
			if (idOrName != null && (idOrName.equalsIgnoreCase(c.id) || idOrName.equalsIgnoreCase(c.name))) {
				return c;
			}
		}
		return null;
	}

	/** The city of an airport code or a station name. */
	synchronized City cityOfPlace(String place) {
		if (place == null) {
			return null;
		}
		for (City c : seed.cities) {
			if (place.equalsIgnoreCase(c.iata)) {
				return c;
			}
			for (String s : c.stations) {
				if (place.equalsIgnoreCase(s)) {
					return c;
				}
			}
		}
		for (Airport a : seed.airports) {
			if (place.equalsIgnoreCase(a.code)) {
				return city(a.city);
			}
		}
		return null;
	}

	/* ---------------- formats ---------------- */

	/** Upper-case hex MD5 of the UTF-8 text, as HttpConnection.processMD5 makes it. */
	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Formats epoch millis in the local time zone (the zone XMLDate uses). */
	static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(millis));
	}
}
