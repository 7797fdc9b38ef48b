package com.brilavik.model.client.xml.requests;

/**
 * Outcome of a request: one code plus a message. The message is "" unless the two-argument
 * constructor supplies one.
 */
public class Response {

	public static final int OK = 1;
	public static final int ERROR = -1;
	public static final int PAC_OK = 10;
	public static final int PAC_ERROR = 100;
	public static final int PAC_ERROR_PARSING_NO_MORE_POSSIBLE = 200;
	public static final int STD_ERROR = 2;
	public static final int STD_ERROR_NO_DATA_FOR_THIS_DAY = 3;
	public static final int REG_ERROR_ALREADY_EXISTS = 500;
	public static final int REG_ERROR_SERVER_EXCEPTION = 600;
	public static final int NOCONNECTION = -100;
	public static final int DOWNGRADE = 1000;
	public static final int UPGRADE = 1100;
	public static final int SHOWCALENDARALERT = 2000;

	/**
	 * Not checked against the constants above, so any int is kept as given.
	 */
	private int code;
	private String errorMsg = "";

	/**
	 * Constructor
	 * @param code - Response code
	 */
	public Response(int code) {
		this.code = code;
	}

	/**
	 * Constructor
	 * @param code - Response code
	 * @param errorMsg - Error Message
	 */
	public Response(int code, String errorMsg) {
		this.code = code;
		this.errorMsg = errorMsg;
	}

	/**
	 * Returns the Response Code
	 * @return the response code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the Error Message
	 * @return the error message
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	

}
