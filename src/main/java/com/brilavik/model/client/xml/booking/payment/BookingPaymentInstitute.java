package com.brilavik.model.client.xml.booking.payment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A card type accepted for a booking payment, e.g. "VISA". Its name is sent as the card
 * institute of the booking.
 */
@Root(name = "BookingPaymentInstitute")
public class BookingPaymentInstitute {

	@Element(name = "name", required = false)
	private String name;

	/**
	 * @return the name of the card type
	 */
	public String getName() {
		return name;
	}

	/**
	 * The label in the card type spinner: the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
