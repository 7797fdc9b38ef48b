package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in (test code, not part of the app) for the crisis relays the app posts its crisis
 * answers to (crisis/CrisisControllerResponseExecutor: POST http://de.crisis-relay.example/SMSReceiver
 * or http://en.crisis-relay.example/SMSReceiver, form fields sender, text, transport, time). The app's
 * URLs name outside hosts; a test reaches this stand-in by setting the JVM's HTTP proxy
 * (http.proxyHost=localhost, http.proxyPort=18080), so that the app's HTTP client sends the absolute
 * URI to the backend, which hands requests for a relay host to {@link #handle}.
 * <p>
 * A crisis message is its text followed by the first ten characters of the upper-case hex MD5 of
 * that text. The relay records each message with whether its signature holds and answers 200, or
 * 400 when the signature is wrong or a field is missing.
 */
final class Relay {

	/** The relay hosts the app knows: index 1 is the German relay, any other index the English one. */
	static final String[] HOSTS = {"de.crisis-relay.example", "en.crisis-relay.example"};

	private static final int SIGNATURE_LENGTH = 10;

	private final State state;

	Relay(State state) {
		this.state = state;
	}

	/** Whether the request names a relay host and its receiver path. */
	static boolean isRelay(BackendServer.Call call) {
		String host = call.exchange.getRequestURI().getHost();
		if (host == null) {
			host = call.header("Host");
		}
		return host != null && ("/SMSReceiver".equals(call.path))
				&& (host.equals(HOSTS[0]) || host.equals(HOSTS[1]));
	}

	/** Records the posted answer; 200 when it is complete and correctly signed, else 400. */
	BackendServer.Answer handle(BackendServer.Call call) {
		List<String[]> form = new ArrayList<>();
		BackendServer.parseQuery(call.bodyText(), form);
		State.RelayMessage m = new State.RelayMessage();
		m.host = call.exchange.getRequestURI().getHost();
		if (m.host == null) {
			m.host = call.header("Host");
		}
		m.sender = value(form, "sender");
		m.text = value(form, "text");
		m.transport = value(form, "transport");
		m.time = value(form, "time");
		if (m.text != null && m.text.length() >= SIGNATURE_LENGTH) {
			String signed = m.text.substring(0, m.text.length() - SIGNATURE_LENGTH);
			m.validSignature = State.md5(signed).substring(0, SIGNATURE_LENGTH)
					.equals(m.text.substring(signed.length()));
			if (m.validSignature) {
				m.fields = signed.split(";", -1);
			}
		}
		synchronized (state) {
			state.relayMessages.add(m);
		}
		if (!"POST".equals(call.method) || !m.validSignature || m.sender == null || m.time == null) {
			return BackendServer.Answer.status(400, "rejected");
		}
		return BackendServer.Answer.status(200, "OK");
	}

	private static String value(List<String[]> form, String name) {
		for (String[] p : form) {
			if (p[0].equals(name)) {
				return p[1];
			}
		}
		return null;
	}
}
