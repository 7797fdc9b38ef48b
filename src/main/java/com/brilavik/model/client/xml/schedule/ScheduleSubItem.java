/*
 * Declares what one leg of a schedule entry provides: departure and arrival codes, names and
 * dates, carrier number, duration, and short summary texts.
 */
package com.brilavik.model.client.xml.schedule;

import android.content.Context;

import com.brilavik.model.client.xml.XMLDate;

public interface ScheduleSubItem {
		
	public String getDepCode();
	public String getDepName();
	public String getArrCode();
	public String getArrName();
	public XMLDate getDepDate();
	public XMLDate getArrDate();
	public String getCarrierNumber();	
	public String getDuration();
	public String getFromSummary();
	public String getToSummary();	
	/**
	 * Builds a summary text from an Android Context and an index; how the index is used is up to
	 * each implementation.
	 */
	public String getSummary(Context context, int index);
	
}
