/*
 * Declares what a schedule entry provides: its overall timing, carrier and route summaries, its
 * sub-items, and an XML rendering that may throw.
 */
package com.brilavik.model.client.xml.schedule;

import com.brilavik.model.client.xml.XMLDate;

import java.util.List;

public interface ScheduleItem {

	public Long getDurationMillis();
	public String getCarrier();
	public XMLDate getDepDate();
	public XMLDate getArrDate();
	public String getTimeSummary();
	public String getFromTo();
	public String getDuration();
	public String getNumberCarriers();
	
	public List<ScheduleSubItem> getSubItems();
	
	public String toXML() throws Exception;
		
}
