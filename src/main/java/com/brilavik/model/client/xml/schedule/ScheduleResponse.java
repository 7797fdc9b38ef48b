/*
 * Declares a schedule result: departure and arrival option lists with checks for their presence,
 * the schedule items, and an XML rendering.
 */
package com.brilavik.model.client.xml.schedule;

import java.util.List;

public interface ScheduleResponse {

	public List<String> getDepartureOptions();
	public List<String> getArrivalOptions();
	
	public boolean hasDepOptions();
	public boolean hasArrOptions();	
	public boolean hasItems();
	
	public List<ScheduleItem> getScheduleItems();
	
	public String toXML() throws Exception;
	
}
