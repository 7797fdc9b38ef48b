package com.brilavik.model.client.xml.mybayer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An emergency number of one country, found by the mobile country code (MCC) of the network the
 * phone is in. Entries with MCC "000" apply in every country.
 */
@DatabaseTable(tableName = "Emergency")
@Root(name = "MyBayer")
public class Emergency {

	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "mcc")
	@Element(name = "mcc", required = false)
	private String mcc;

	@DatabaseField(columnName = "country")
	@Element(name = "country", required = false)
	private String country;

	@DatabaseField(columnName = "countryCode")
	@Element(name = "countryCode", required = false)
	private String countryCode;

	@DatabaseField(columnName = "name")
	@Element(name = "name", required = false)
	private String name;

	@DatabaseField(columnName = "title")
	@Element(name = "title", required = false)
	private String title;

	@DatabaseField(columnName = "phoneNr")
	@Element(name = "phoneNr", required = false)
	private String phoneNr;

	/**
	 * @return the mobile country code the number applies to, "000" for every country
	 */
	public String getMcc() {
		return mcc;
	}

	/**
	 * @return the name of the country, used to group the numbers
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @return the country's ISO code
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @return the name of the number, shown in the list of the current country
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the title of the number, shown in the call dialog of a country
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the phone number to call
	 */
	public String getPhoneNr() {
		return phoneNr;
	}
}
