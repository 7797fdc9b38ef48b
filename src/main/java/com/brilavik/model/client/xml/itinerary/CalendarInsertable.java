/*
 * Lets an itinerary item give the begin and end dates, plus the location, title and summary text
 * (built using an Android Context) for a calendar entry.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.brilavik.model.client.xml.XMLDate;

public interface CalendarInsertable {
	
	public XMLDate getBeginDate();
	public XMLDate getToDate();
	public String getCalendarLocation(Context cxt);
	public String getCalendarTitle(Context cxt);
	public String getCalendarSummary(Context cxt);

}
