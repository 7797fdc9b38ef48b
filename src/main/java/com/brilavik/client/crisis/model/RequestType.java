package com.brilavik.client.crisis.model;

/**
 * Kinds of crisis messages. The code is the first field of a crisis push payload and of the reply
 * sent home for it.
 */
public enum RequestType {

	/** Personal message: shown to the user, who answers "yes" or "no". */
	PERSONAL_MESSAGE("pm"),
	/** The user switched crisis tracking on ("1") or off ("0"). */
	SETTINGS("settings"),
	/** Crisis location request, answered with the network location. */
	CRISIS("c"),
	/** Alarm location request, answered with the network location. */
	ALARM("alarm"),
	/** Alarm location request, answered with the GPS location (network location as fallback). */
	ALARM_GPS("alarmGPS");

	private final String code;

	private RequestType(String code) {
		this.code = code;
	}

	/**
	 * Returns the code of this type in crisis messages.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Returns the type with the given code.
	 *
	 * @param code The first field of a crisis message
	 * @return The type
	 * @throws IllegalArgumentException if no type has this code
	 */
	public static RequestType fromCode(String code) {
		for (RequestType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown crisis message type: " + code);
	}
}
