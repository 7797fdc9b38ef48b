/*
 * Maps one TcItem element to its optional url, which is null when the element does not carry one.
 */
package com.brilavik.model.client.xml.booking.tc;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TcItem")
public class BookingTermsConditionItem {

	@Element(name = "url", required = false)
	private String url;

	public String getUrl() {
		return url;
	}

}
