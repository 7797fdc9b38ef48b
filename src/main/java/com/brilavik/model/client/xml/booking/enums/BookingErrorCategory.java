/*
 * Numbers each booking error category from 1 to 28 in declaration order, and turns a received code
 * back into either the category or its constant name.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingErrorCategory {

	TEMPORARY(1),
	AUTHENTICATON(2),
	ERROR_CUSTOMER_DATA(3),
	MISSING_ARGUMENTS(4),
	INVALID_ARGUMENTS(5),
	NOT_AVAILABLE(6),
	OPERATION_NOT_ALLOWED(7),
	DEP_STATION_UNKNOWN(8),
	ARR_STATION_UNKNOWN(9),
	STATIONS_UNKNOWN(10),
	DEP_DATE_IN_PAST(11),
	ARR_DATE_IN_PAST(12),
	DEP_DATE_NOT_VALID(13),
	ARR_DATE_NOT_VALID(14),
	PAYMENT_DATA_INVALID(15),
	NO_OFFERS_FOUND(16),
	DEP_OUT_OF_OFFICE_HOURS_NOT_POSSIBLE(17),
	ARR_OUT_OF_OFFICE_HOURS_NOT_POSSIBLE(18),
	NAMES_DO_NOT_MATCH(19),
	SESSION_ID_NOT_FOUND(20),
	DESTINATION_NOT_FOUND(21),
	RESERVATION_FAILED(22),
	DATES_NOT_VALID(23),
	ACCOUNT_ALREADY_EXISTS(24),
	ACCOUNT_CREATION_FAILED(25),
	ACCOUNT_DATA_INVALID(26),
	PAYMENT_DATA_NOT_AVAILABLE(27),
	RESERVATION_STATUS_UNKNOWN(28);
	
	private int code;
	
	private BookingErrorCategory(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Scans every constant in turn, so a code outside 1 to 28 gives null.
	 */
	public static BookingErrorCategory getByCode(int code) {
		for(BookingErrorCategory category: values())
			if(category.getCode()==code)
				return category;
		return null;
	}
	
	/**
	 * Same scan as getByCode but returns the constant name, so code 20 yields
	 * "SESSION_ID_NOT_FOUND"; an unknown code gives null.
	 */
	public static String getNameByCode(int code) {
		for(BookingErrorCategory category: values())
			if(category.getCode()==code)
				return category.name();
		return null;
	}
	
}
