package com.brilavik.client.crisis.model;

import android.content.Context;

import com.brilavik.client.crisis.util.MD5;

/**
 * A message sent home to the crisis relay: the answer to a crisis push message (location, error
 * code or the user's "yes"/"no") or a settings change. Its text is
 * <code>type;uuid;token;timeStamp;answer;</code> followed by the ten character MD5 signature of
 * that text, where type, uuid, token and timeStamp are those of the push message answered.
 */
public class Request {

	/** Field separator of crisis messages. */
	public static final String DELIMITER = ";";

	private final RequestType type;
	private final String uuid;
	private final String token;
	private final long timeStamp;
	private String answer = "";

	/**
	 * Creates a request without answer.
	 *
	 * @param cxt       The context of the caller
	 * @param type      The type of the message answered
	 * @param uuid      The uuid of the message answered (null for none)
	 * @param token     The token of the message answered (null for none)
	 * @param timeStamp The time stamp of the message answered
	 */
	public Request(Context cxt, RequestType type, String uuid, String token, long timeStamp) {
		this.type = type;
		this.uuid = uuid;
		this.token = token;
		this.timeStamp = timeStamp;
	}

	/**
	 * Sets the answer field(s), e.g. "yes"/"no", a location or an error code of CrisisConstants.
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Returns the signed text sent home for this request.
	 */
	public String createString() {
		String text = type.getCode() + DELIMITER
				+ (uuid == null ? "" : uuid) + DELIMITER
				+ (token == null ? "" : token) + DELIMITER
				+ timeStamp + DELIMITER
				+ answer + DELIMITER;
		return text + MD5.processMD5Length10(text.getBytes());
	}
}
