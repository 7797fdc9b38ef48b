/*
 * Holds a rail timetable search result parsed with Simple XML: the matching trips plus suggested
 * departure and arrival names, exposed through the ScheduleResponse interface so schedule views
 * can treat it like other response types. The suggestion lists start empty and are replaced when
 * the XML contains them.
 */
package com.brilavik.model.client.xml.railplan;

import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.schedule.ScheduleItem;
import com.brilavik.model.client.xml.schedule.ScheduleResponse;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RailPlanResponse extends GeneralResponse implements ScheduleResponse {
		
	@ElementList(name="railPlanItems", required=false)
	protected List<TTTrip> railPlanitems;
	
	@ElementList(name="fromSuggestions", required=false, entry="fromSuggestion")
	private List<String> fromSuggestions = new ArrayList<String>();
	
	@ElementList(name="toSuggestions", required=false, entry="toSuggestion")
	private List<String> toSuggestions = new ArrayList<String>();

	public List<TTTrip> getFlightPlanItemList() {
		return railPlanitems;
	}

	public List<String> getFromSuggestions() {
		return fromSuggestions;
	}

	public List<String> getToSuggestions() {
		return toSuggestions;
	}

	public void setFlightPlanItemList(List<TTTrip> flightPlanItemList) {
		this.railPlanitems = flightPlanItemList;
	}

	public void setFromSuggestions(List<String> fromSuggestions) {
		this.fromSuggestions = fromSuggestions;
	}

	public void setToSuggestions(List<String> toSuggestions) {
		this.toSuggestions = toSuggestions;
	}

	@Override
	public boolean hasItems() {
		// False both when the element was absent, leaving the list null, and when it was empty.
		return railPlanitems != null && railPlanitems.size() > 0;
	}

	@Override
	public List<String> getDepartureOptions() {
		return fromSuggestions;
	}

	@Override
	public List<String> getArrivalOptions() {
		return toSuggestions;
	}

	@Override
	public boolean hasDepOptions() {
		return fromSuggestions != null && fromSuggestions.size() > 0;
	}

	@Override
	public boolean hasArrOptions() {
		return toSuggestions != null && toSuggestions.size() > 0;
	}
	
	@Override
	public String toXML() throws Exception {
		Serializer serializer = new Persister();
        StringWriter sw = new StringWriter();
        
        serializer.write(this, sw);
        
        return sw.toString(); 
	}

	@Override
	public List<ScheduleItem> getScheduleItems() {
		// Copies into a new list because a List<TTTrip> cannot be returned as a
		// List<ScheduleItem>; it iterates railPlanitems directly, so the list must be set, which
		// hasItems reports.
		List<ScheduleItem> items = new ArrayList<ScheduleItem>();
		
		for (TTTrip item : railPlanitems) {
			items.add(item);
		}
		
		return items;
	}
}
