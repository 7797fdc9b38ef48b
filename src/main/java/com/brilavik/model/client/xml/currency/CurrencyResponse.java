package com.brilavik.model.client.xml.currency;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Currency part of a sync answer: the exchange rates, all relative to one base currency, and the
 * time the server last updated them.
 */
public class CurrencyResponse extends GeneralResponse {

	/**
	 * Stays null when the element is absent, so the stored rates are kept.
	 */
	@ElementList(name = "Currencies", required = false)
	private ArrayList<Currency> currencies;

	/**
	 * Milliseconds; 0 when absent, and the receiver then uses the device clock.
	 */
	@Element(name = "UpdateTime", required = false)
	private long updateTime;

	/**
	 * @return the rates, or null if the response carried none
	 */
	public ArrayList<Currency> getCurrencies() {
		return currencies;
	}

	/**
	 * @return the server's update time of the rates in milliseconds, or 0
	 */
	public long getUpdateTime() {
		return updateTime;
	}
}
