package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Backend stand-in (test code, not part of the app): timetable searches. Type 131 (flight plan) and 133
 * (rail plan) resolve the places the user typed against the seed's airports and stations (one match is
 * taken, several or none come back as suggestions) and compute the connections of the requested day from
 * the seed timetable: direct ones and ones with one change.
 */
final class Schedules {

	private static final String P = ProtocolA.P;
	private static final long MINUTE = 60_000L;
	private static final long DAY = 24 * 60 * MINUTE;
	private static final int MAX_RESULTS = 8;

	private final State state;

	Schedules(State state) {
		this.state = state;
	}

	/* ---------------- flights ---------------- */

	Xml flights(ProtocolA.Req req) {
		long date = Long.parseLong(req.param("outbounddate"));
		boolean fromTime = "1".equals(req.param("timesel"));
		boolean onlyDirect = "1".equals(req.param("onlyDirect"));
		Xml e = Xml.entry("Response", P + "flightplan.FlightPlanResponse");
		synchronized (state) {
			List<State.Airport> from = airports(req.param("depApt"));
			List<State.Airport> to = airports(req.param("arrApt"));
			if (from.size() == 1 && to.size() == 1) {
				Xml items = e.add("FlightPlanItems");
				for (List<Leg> c : flightConnections(from.get(0).code, to.get(0).code, date, fromTime, onlyDirect)) {
					Leg first = c.get(0);
					Leg last = c.get(c.size() - 1);
					Xml item = items.add("FlightPlanItem");
					item.date("depDateXML", first.dep).date("arrDateXML", last.arr);
					airport(item.add("depAirport"), first.flight.from);
					airport(item.add("arrAirport"), last.flight.to);
					item.el("duration", duration(last.arr - first.dep));
					Xml flights = item.add("Flights");
					for (Leg l : c) {
						Xml f = flights.add("Flight");
						f.date("depDateXML", l.dep).date("arrDateXML", l.arr);
						airport(f.add("depAirport"), l.flight.from);
						airport(f.add("arrAirport"), l.flight.to);
						f.el("flightNumber", l.flight.number).el("carrier", l.flight.carrier).el("airplaneType", l.flight.aircraft)
								.el("airline", l.flight.airline).el("depTerminal", l.flight.depTerminal)
								.el("arrTerminal", l.flight.arrTerminal).el("first", l.flight.first)
								.el("business", l.flight.business).el("economy", l.flight.economy);
					}
				}
			} else {
				if (!from.isEmpty()) {
					Xml s = e.add("DepartureSuggestions");
					for (State.Airport a : from) {
						s.add("Departure").el("code", a.code).el("name", a.name);
					}
				}
				if (!to.isEmpty()) {
					Xml s = e.add("ArrivalSuggestions");
					for (State.Airport a : to) {
						s.add("Arrival").el("code", a.code).el("name", a.name);
					}
				}
			}
		}
		return e;
	}

	private void airport(Xml x, String code) {
		x.el("code", code);
		for (State.Airport a : state.seed.airports) {
			if (a.code.equals(code)) {
				x.el("name", a.name);
			}
		}
	}

	/** An exact code, else every airport whose code, name or city contains the text. */
	private List<State.Airport> airports(String text) {
		List<State.Airport> list = new ArrayList<>();
		String q = fold(text);
		if (q.isEmpty()) {
			return list;
		}
		for (State.Airport a : state.seed.airports) {
			if (a.code.equalsIgnoreCase(text.trim())) {
				return List.of(a);
			}
		}
		for (State.Airport a : state.seed.airports) {
			if (fold(a.code).contains(q) || fold(a.name).contains(q) || fold(a.city).contains(q)) {
				list.add(a);
			}
		}
		return list;
	}

	/** One flight on one day. */
	private static final class Leg {
		State.FlightRoute flight;
		long dep;
		long arr;
	}

	private List<List<Leg>> flightConnections(String from, String to, long date, boolean fromTime, boolean onlyDirect) {
		long day = midnight(date);
		List<List<Leg>> result = new ArrayList<>();
		for (State.FlightRoute f : state.seed.flights) {
			Leg l = leg(f, day);
			if (l == null || !f.from.equals(from) || (fromTime && l.dep < date)) {
				continue;
			}
			if (f.to.equals(to)) {
				result.add(List.of(l));
			} else if (!onlyDirect) {
				for (State.FlightRoute g : state.seed.flights) {
					Leg m = leg(g, day);
					if (m != null && g.from.equals(f.to) && g.to.equals(to) && m.dep >= l.arr + 45 * MINUTE) {
						result.add(List.of(l, m));
					}
				}
			}
		}
		result.sort(Comparator.comparingLong((List<Leg> c) -> c.get(0).dep)
				.thenComparingLong(c -> c.get(c.size() - 1).arr));
		return result.size() > MAX_RESULTS ? result.subList(0, MAX_RESULTS) : result;
	}

	private static Leg leg(State.FlightRoute f, long day) {
		if (!runs(f.days, day)) {
			return null;
		}
		Leg l = new Leg();
		l.flight = f;
		l.dep = day + clock(f.dep);
		l.arr = l.dep + f.minutes * MINUTE;
		return l;
	}

	/* ---------------- trains ---------------- */

	Xml rail(ProtocolA.Req req) {
		long date = Long.parseLong(req.param("dateTime"));
		Xml e = Xml.entry("Response", P + "railplan.RailPlanResponse");
		synchronized (state) {
			List<String> from = stations(req.param("from"));
			List<String> to = stations(req.param("to"));
			if (from.size() == 1 && to.size() == 1) {
				Xml items = e.add("railPlanItems");
				for (List<Ride> c : railConnections(from.get(0), to.get(0), date)) {
					Ride first = c.get(0);
					Ride last = c.get(c.size() - 1);
					int km = 0;
					double price = 0;
					for (Ride r : c) {
						km += r.km;
						price += r.km * r.train.pricePerKm;
					}
					Xml trip = items.add("trip").attr("duration", duration(last.arr - first.dep))
							.attr("durationMillis", last.arr - first.dep).attr("from", first.from.station)
							.attr("to", last.to.station).attr("departure", State.formatDate(first.dep, "yyyy-MM-dd HH:mm"))
							.attr("arrival", State.formatDate(last.arr, "yyyy-MM-dd HH:mm"))
							.attr("price", String.format(Locale.ROOT, "EUR %.2f", price)).attr("distance", km);
					for (Ride r : c) {
						Xml ti = trip.add("tripitem").attr("duration", duration(r.arr - r.dep)).attr("mean", r.train.mean)
								.attr("number", r.train.number).attr("distance", r.km)
								.attr("price", String.format(Locale.ROOT, "EUR %.2f", r.km * r.train.pricePerKm));
						ti.add("from").el("name", r.from.station).el("datetime", State.formatDate(r.dep, "yyyy-MM-dd HH:mm"))
								.el("platform", r.from.platform);
						ti.add("to").el("name", r.to.station).el("datetime", State.formatDate(r.arr, "yyyy-MM-dd HH:mm"))
								.el("platform", r.to.platform);
					}
				}
			} else {
				if (!from.isEmpty()) {
					Xml s = e.add("fromSuggestions");
					for (String n : from) {
						s.el("fromSuggestion", n);
					}
				}
				if (!to.isEmpty()) {
					Xml s = e.add("toSuggestions");
					for (String n : to) {
						s.el("toSuggestion", n);
					}
				}
			}
		}
		return e;
	}

	/** An exact station name, else every station whose name contains the text. */
	private List<String> stations(String text) {
		Set<String> all = new LinkedHashSet<>();
		for (State.TrainRoute t : state.seed.trains) {
			for (State.Stop s : t.stops) {
				all.add(s.station);
			}
		}
		List<String> list = new ArrayList<>();
		String q = fold(text);
		if (q.isEmpty()) {
			return list;
		}
		for (String s : all) {
			if (fold(s).equals(q)) {
				return List.of(s);
			}
		}
		for (String s : all) {
			if (fold(s).contains(q)) {
				list.add(s);
			}
		}
		return list;
	}

	/** One train between two of its stops on one day. */
	private static final class Ride {
		State.TrainRoute train;
		State.Stop from;
		State.Stop to;
		long dep;
		long arr;
		int km;
	}

	private List<List<Ride>> railConnections(String from, String to, long date) {
		List<List<Ride>> result = new ArrayList<>();
		for (int d = 0; d < 2 && result.size() < 4; d++) {
			long day = midnight(date) + d * DAY;
			for (State.TrainRoute t : state.seed.trains) {
				for (Ride r : rides(t, day, from)) {
					if (r.dep < date) {
						continue;
					}
					if (r.to.station.equals(to)) {
						result.add(List.of(r));
					}
				}
			}
			for (State.TrainRoute t : state.seed.trains) {
				for (Ride r : rides(t, day, from)) {
					if (r.dep < date || r.to.station.equals(to) || stopIndex(t, to) >= 0) {
						continue;
					}
					for (State.TrainRoute u : state.seed.trains) {
						if (u == t) {
							continue;
						}
						for (Ride s : rides(u, day, r.to.station)) {
							if (s.to.station.equals(to) && s.dep >= r.arr + 10 * MINUTE) {
								result.add(List.of(r, s));
							}
						}
					}
				}
			}
		}
		result.sort(Comparator.comparingLong((List<Ride> c) -> c.get(0).dep)
				.thenComparingLong(c -> c.get(c.size() - 1).arr));
		return result.size() > MAX_RESULTS ? result.subList(0, MAX_RESULTS) : result;
	}

	/** The rides of a train on a day from a station to each later stop. */
	private static List<Ride> rides(State.TrainRoute t, long day, String from) {
		List<Ride> list = new ArrayList<>();
		int i = stopIndex(t, from);
		if (i < 0 || !runs(t.days, day)) {
			return list;
		}
		for (int j = i + 1; j < t.stops.size(); j++) {
			Ride r = new Ride();
			r.train = t;
			r.from = t.stops.get(i);
			r.to = t.stops.get(j);
			r.dep = day + clock(r.from.time);
			r.arr = day + clock(r.to.time);
			if (r.arr < r.dep) {
				r.arr += DAY;
			}
			r.km = r.to.km - r.from.km;
			list.add(r);
		}
		return list;
	}

	private static int stopIndex(State.TrainRoute t, String station) {
		for (int i = 0; i < t.stops.size(); i++) {
			if (t.stops.get(i).station.equals(station)) {
				return i;
			}
		}
		return -1;
	}

	/* ---------------- helpers ---------------- */

	private static long midnight(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** "HH:mm" as millis after midnight. */
	private static long clock(String hhmm) {
		String[] p = hhmm.split(":");
		return (Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * MINUTE;
	}

	/** Whether a timetable entry runs on the day (ISO weekday digits). */
	private static boolean runs(String days, long day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		int iso = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		return days == null || days.indexOf((char) ('0' + iso)) >= 0;
	}

	private static String duration(long millis) {
		long min = millis / MINUTE;
		return String.format(Locale.ROOT, "%d:%02d", min / 60, min % 60);
	}

	/** Lower case with umlauts written out, as the app's search field sends them. */
	static String fold(String s) {
		if (s == null) {
			return "";
		}
		return s.trim().toLowerCase(Locale.ROOT).replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
	}
}
