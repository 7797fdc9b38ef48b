/*
 * Maps a payment-info XML element, through Simple XML, into a read-only holder with an optional
 * required flag, its text, a payment type string and a list of institutes. Every mapping is
 * required = false, so any of them may be absent.
 */
package com.brilavik.model.client.xml.booking.payment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "BookingPaymentInfo")
public class BookingPaymentInfo {

	/**
	 * These are candidate values for paymentType, but nothing in this class compares paymentType
	 * against them.
	 */
	public static final String PAYMENT_CREDITCARD = "PAYMENT_CREDITCARD";
	public static final String PAYMENT_SIXT_EXPRESS = "PAYMENT_SIXT_EXPRESS";

	@Element(name = "paymentRequired", required = false)
	private Boolean paymentRequired;

	@Element(name = "paymentRequiredText", required = false)
	private String paymentRequiredText;

	@Element(name = "paymentType", required = false)
	private String paymentType;

	/**
	 * The list starts as an empty ArrayList, so a document that omits it leaves an empty
	 * collection rather than null.
	 */
	@ElementList(name = "BookingPaymentInstitutes", required = false)
	private Collection<BookingPaymentInstitute> paymentInstitutes = new ArrayList<BookingPaymentInstitute>();

	public Boolean getPaymentRequired() {
		return paymentRequired;
	}

	public String getPaymentRequiredText() {
		return paymentRequiredText;
	}

	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * Returns a fresh ArrayList copy, so callers can sort or change it without touching the parsed
	 * collection.
	 */
	public List<BookingPaymentInstitute> getPaymentInstitutes() {
		return new ArrayList<BookingPaymentInstitute>(paymentInstitutes);
	}

}
