/*
 * Carries an XMLDate through Simple XML as two required elements, its input string and its millis,
 * and builds a new XMLDate from them in getXMLDate.
 */
package com.brilavik.model.client.xml.travelTipps;

import com.brilavik.model.client.xml.XMLDate;

import org.simpleframework.xml.Element;

@Deprecated
public class DateWrapper {

	@Element(name = "StringRep")
	private String string;

	@Element(name = "Millis")
	private long millis;

	/**
	 * The empty constructor lets Simple XML create the object before filling its fields.
	 */
	public DateWrapper() {}

	public DateWrapper(XMLDate d) {
		string = d.getInputDate();
		millis = d.getMillis();
	}

	public void setString(String string) {
		this.string = string;
	}
	public String getString() {
		return string;
	}
	public void setMillis(long millis) {
		this.millis = millis;
	}
	public long getMillis() {
		return millis;
	}

	public XMLDate getXMLDate() {
		return new XMLDate(string, millis);
	}

}
