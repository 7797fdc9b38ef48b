/*
 * Free-form itinerary entry with a title, a description and a single date, read from an OtherItem
 * XML element and stored in its own table. As in the hotel booking, the XMLDate is not a column:
 * prepareForDBInsert copies it into dateMillis and dateString, and getDate rebuilds it from them
 * after a load. getToDate returns that same date, and the start-side display fields are empty.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.model.client.xml.XMLDate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "OtherTripItem")
@Root(name="OtherItem")
public class OtherTripItem extends TripItem{
	@DatabaseField(columnName="id", id=true)
	@Attribute(required=false,name="id")
	private long id;
	/**
	 * Exists only in the XML; the database persists it through dateMillis and dateString.
	 */
	@Element(required = false, name= "otherXMLDate")
	private XMLDate date;
	@DatabaseField(columnName = "title")
	@Element(name = "title", required = false)
	private String title = "";
	@DatabaseField(columnName = "details")
	@Element(name = "description", required = false)
	private String details ="";
	@DatabaseField(columnName = "dateMillis")
	protected long dateMillis;
	@DatabaseField(columnName = "dateString")
	protected String dateString;
	@DatabaseField(columnName = "sort_date")
	@Element(name="sort_date", required=false)
	private Long sort_date;
	/**
	 * Non-null foreign key to the owning trip, so set it before inserting.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = "tripID")	 
	private Trip trip; 
	
	
	
	
	
	
	public OtherTripItem() {}
	
	
	
	
	
	@Override
	public Trip getTrip() {
		return trip;
	}




	public void setTrip(Trip trip) {
		this.trip = trip;
	}




	public Long getSort_date() {
		return sort_date;
	}




	public void setSort_date(Long sort_date) {
		this.sort_date = sort_date;
	}




	
	



	public XMLDate getDate() {
		// Rebuilt lazily from the stored string and millis when absent, then cached in the field.
		if(date == null)
			date = new XMLDate(dateString, dateMillis);
		return date;
	}





	public void setDate(XMLDate date) {
		this.date = date;
	}





	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	


	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		// A null argument becomes an empty string, so getTitle returns non-null after this setter;
		// setDetails does the same for details.
		this.title = new String(check(title));
	}


	
	


	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}


	




	/**
	 * @param details the details to set
	 */
	public void setDetails(String details) {
		this.details = new String(check(details)) ;
	}
	private String check(String tmp){
		return (tmp == null ? "" : tmp);
	}








	public long getId() {
		return id;
	}








	public void setId(long id) {
		this.id = id;
	}








	







	@Override
	public void setObservable(boolean observable) {
		
	}








	@Override
	public void setObserved(boolean observed) {
		
	}








	@Override
	public boolean isObservable() {
		return false;
	}








	@Override
	public boolean isObserved() {
		return false;
	}

	@Override
	public int compareTo(TripItem another) {
		return getCompareDate().compareTo(another.getCompareDate());
	}

	@Override
	public XMLDate getCompareDate() {
		// A positive sort_date takes precedence; otherwise the item is ordered by its own date.
		return sort_date != null && sort_date > 0 ? new XMLDate(sort_date) : getDate();
	}

	public String getFromToSummary() {
		return getTitle();
	}

	public String getTimeSummary() {
		return getDate().getDateDayMonth();
	}
	
	@Override
	public void prepareForDBInsert() {
		// Needs date to be set, since a null date throws here.
		dateMillis = date.getMillis();
		dateString = date.getInputDate();
		
	}








	/**
	 * No begin date is given; getCompareDate and getToDate use getDate instead.
	 */
	@Override
	public XMLDate getBeginDate() {
		return null;
	}








	@Override
	public CharSequence getFromTitle() {
		return "";
	}








	@Override
	public CharSequence getFromDetail() {
		return "";
	}








	


	

	@Override
	public CharSequence getToHeader() {
		return "";
	}


	@Override
	public CharSequence getToDetail() {
		return "";
	}
	@Override
	public XMLDate getToDate() {
		return getDate();
	}
	
	@Override
	public CharSequence getGateInfo(Context cxt) {
		String gate = "";
		try {
			// getBeginDate returns null in this class, so this line throws and the catch leaves
			// the empty string.
			gate = getBeginDate().getHourMinute() + " - "
					+ getToDate().getHourMinute();
		} catch (Exception ex) {
			// no gate related information exists, so leave it blank
		}
		return gate;
	}
	


}
