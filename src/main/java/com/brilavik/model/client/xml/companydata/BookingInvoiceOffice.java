package com.brilavik.model.client.xml.companydata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An office that bookings of one booking engine can be invoiced to. The user picks one in the
 * booking form; its number is sent with the booking.
 */
@Root(name = "InvoiceOffice")
@DatabaseTable(tableName = "BookingInvoiceOffice")
public class BookingInvoiceOffice {

	/**
	 * The server's id, kept across syncs so that the last choice can be found again.
	 */
	@DatabaseField(columnName = "id", id = true)
	@Attribute(name = "id", required = false)
	private int id;

	/**
	 * The booking engine the office is for, as BookingEngineType names it ("sixt", "hrs").
	 */
	@DatabaseField(columnName = "type")
	@Attribute(name = "type", required = false)
	private String type;

	@DatabaseField(columnName = "name")
	@Element(name = "name", required = false)
	private String name;

	/**
	 * The office or customer number sent with a booking.
	 */
	@DatabaseField(columnName = "number")
	@Element(name = "number", required = false)
	private String number;

	/**
	 * @return the server's id of the office
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name of the office
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the office or customer number sent with a booking
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * The office's label in the office spinner: its name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
