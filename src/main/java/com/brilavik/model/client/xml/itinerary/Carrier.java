/*
 * Describes a carrier keyed by its IATA code, read from the XML Carrier element and stored in its
 * own table, with a general check-in link and an optional final one.
 */
package com.brilavik.model.client.xml.itinerary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "Carrier")
@Root(name="Carrier")
public class Carrier  {
    /**
     * The IATA code is the primary key and is not generated, so each carrier row needs its own
     * code before it is stored.
     */
    @DatabaseField(columnName = "iata", generatedId = false, id = true)
    @Element(name = "iataCode",required = false)
	private String iata = "";
    @DatabaseField(columnName = "name")
    @Element(name = "name", required = false)
	private String name = "";
    @DatabaseField(columnName = "checkinLink")
    @Element(name = "checkInLink", required = false)
	private String checkinLink = "";

    @DatabaseField(columnName = "finalCheckinLink")
    @Element(name = "finalCheckinLink", required = false)
    private String finalCheckinLink = "";

	public String getFinalCheckinLink() {
		return finalCheckinLink;
	}

	public void setFinalCheckinLink(String finalCheckinLink) {
		this.finalCheckinLink = finalCheckinLink;
	}

	public String getIata() {
		return iata;
	}

	public void setIata(String iata) {
		this.iata = iata;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCheckinLink(String checkinLink) {
		this.checkinLink = checkinLink;
	}
	
	public String getCheckinLink() {
		return checkinLink;
	}

	public String getFinalCheckinURL(){
		// The final link is returned when it is neither null nor empty. Otherwise checkinLink is
		// returned, and it may itself be empty.
		return finalCheckinLink !=null && finalCheckinLink.length()!=0 ? finalCheckinLink : checkinLink;

	}

}
