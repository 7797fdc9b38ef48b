/*
 * Holds a terms-and-conditions element parsed by Simple XML: free-text details plus a list of
 * items, each carrying a url.
 */
package com.brilavik.model.client.xml.booking.tc;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "BookingTermsCondition")
public class BookingTermsCondition {

	@Element(name = "details", required = false)
	private String details;

	/**
	 * This list has no default value, so getTcItems returns null when the XML has no TcItems list,
	 * and callers must check for that.
	 */
	@ElementList(name = "TcItems", required = false)
	private List<BookingTermsConditionItem> tcItems;

	public String getDetails() {
		return details;
	}

	public List<BookingTermsConditionItem> getTcItems() {
		return tcItems;
	}

}
