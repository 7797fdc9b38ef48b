package com.brilavik.model.client.xml.checkinitem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The online check-in link of one airline, found by the airline's IATA code.
 * @see CheckinLinkResponse
 */
@DatabaseTable(tableName = "CheckInItem")
@Root(name = "CheckInItem")
public class CheckInItem {

	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "iata")
	@Element(name = "iata", required = false)
	private String iata;

	@DatabaseField(columnName = "icao")
	@Element(name = "icao", required = false)
	private String icao;

	@DatabaseField(columnName = "name")
	@Element(name = "name", required = false)
	private String name;

	@DatabaseField(columnName = "url")
	@Element(name = "url", required = false)
	private String url;

	/**
	 * @return the airline's IATA code
	 */
	public String getIata() {
		return iata;
	}

	/**
	 * @return the airline's ICAO code
	 */
	public String getIcao() {
		return icao;
	}

	/**
	 * @return the airline's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the address of the airline's online check-in
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The label in the check-in list: name and IATA code, e.g. "Lufthansa (LH)".
	 */
	@Override
	public String toString() {
		return iata != null && iata.length() > 0 ? name + " (" + iata + ")" : name;
	}
}
